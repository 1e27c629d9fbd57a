package neat.codec;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import neat.system.ObjectPool;
import neat.system.Poolable;

/** This class automates the drudgery of running one-shot threads in a pool.
 */
public class PooledTask
implements Poolable,
        Runnable
    {
    /** New code is pending and has not been started yet. */
    public static final int STATE_NEW = 0;

    /** The task's code is currently running. */
    public static final int STATE_RUNNING = 1;

    /** The pending or running code was cancelled. */
    public static final int STATE_CANCELLED = 2;


    /** The code has finished or was cancelled; the worker thread is
     * about to stop.
     */
    public static final int STATE_STOPPING = 3;

    /** No worker thread is active; the next execute() starts one.
     */
    public static final int STATE_DONE = 4;

    /** delete() was called while the worker thread was still active;
     * the worker returns this object to the pool when it stops.
     */
    public static final int STATE_DELETING = 5;

    /** The object is in the pool, so client code cannot use it.
     */
    public static final int STATE_POOLED = 6;

    /** The lock object for this class. */
    private Object lock = new Object();
    /** The current state of this pooled object. */
    private int state = STATE_POOLED;
    /** The code to run. */
    private Runnable task = null;
    /** The thread used to run the code. */
    private Thread worker = null;
    /** Internal cached list of pooled objects.*/
    private static ObjectPool pool;

    /** Whether the worker thread is started as a daemon. */
    private boolean daemon;

    /**
     * Marks the worker thread to be started as a daemon.
     */
    public void markDaemon()
	{
	synchronized(lock)
	    {
	    this.daemon = true;
	    }
	} //____________________________________________________

    /**
     * Sets the new runnable code for this task.  If code is pending
     * or running, nothing changes.  Otherwise the code becomes pending,
     * and a new worker thread is started if none is active.
     *
     * @param runnable The code to be run by this task.
     */
    public void execute(Runnable runnable)
	{
	synchronized(lock)
	    {
	    if(STATE_DELETING == this.state ||
	       STATE_POOLED == this.state)
		{
		throw new RuntimeException(messages[1]);
		}


	    // If code is pending or running then don't do anything.
	    if(STATE_NEW == this.state ||
	       STATE_RUNNING == this.state)
		{
		// Do nothing
		}
	    else
		{
		// Now it is safe to change up the state and restart
		int oldState = this.state;
		this.state = STATE_NEW;

		// Now set the new state of this control
		this.task = runnable;

		// No worker thread is active, start a new one
		if(oldState == STATE_DONE)
		    {
		    this.worker =
			new Thread(this, this.identity.toString());

		    if(this.daemon == true)
			this.worker.setDaemon(true);

		    this.worker.start();
		    }

		// Wake a thread waiting on the lock.
		this.lock.notify();
		}
	    } //_____________________________________________________
	} //____________________________________________________

    /**
     * This method returns the boolean state of this object.
     *
     * @return true if this object is currently running code
     */
    public boolean isRunning()
	{
	return this.currentState() == PooledTask.STATE_RUNNING;
	} //____________________________________________________

    /**
     * Returns true if the task was running and we are calling from
     * the running thread.
     *
     * @return True if this thread is the same as the task's thread.
     */
    public boolean isCurrentThread()
	{
	boolean rval = false;

	synchronized(lock)
	    {
	    if(this.state == STATE_RUNNING)
		{
		rval = (this.worker == Thread.currentThread());
		} //_____________________________________________________
	    } //_____________________________________________________

	return rval;
	} //____________________________________________________

    /**
     * This is a convenience method to yield the thread and handle the
     * most-often needed error-handling.
     *
     * @param millis The number of milliseconds to sleep the current thread.
     */
    public static void sleepFor(long millis)
	{
	Thread.yield();

	try
	    {
	    Thread.sleep(millis);
	    }
	catch(InterruptedException ex)
	    {
	    }
	}


    /**
     * Cancels the pending code.  Code that is already running is not
     * interrupted; only the state changes.
     */
    public void cancel()
	{
	synchronized(lock)
	    {
	    if(this.state == STATE_DELETING ||
	       this.state == STATE_POOLED)
		{
		throw new RuntimeException(messages[2]);
		}

	    // Only pending or running code can be cancelled.
	    if(this.state == STATE_NEW ||
	       this.state == STATE_RUNNING)
		{
		// Running code keeps its task: the worker reads it unlocked.
		if(this.state == STATE_NEW)
		    this.task = null;

		this.state = STATE_CANCELLED;

		// Wake a thread waiting on the lock.
		this.lock.notify();
		}
	    } //end of synchronized lock
	} //____________________________________________________

   /** A helper method to safely transition from one state
    * to another, in case the state was changed on another thread.
    */
    private boolean transition(int oldState, int newState)
	{
	boolean rval = false;

	// Synchronize so we don't run into any concurrency problems
	// in time
	synchronized(this.lock)
	    {
	    if(this.state == oldState)
		{
		this.state = newState;

		rval = true;
		}
	    }

	return rval;
	} //____________________________________________________

   /** Reads the current state under the lock.
    */
    private int currentState()
	{
	int rval;

	// Synchronize so we don't run into any concurrency problems
	// in time
	synchronized(this.lock)
	    {
	    rval = this.state;
	    }

	return rval;
	} //____________________________________________________

    /**
     * The worker thread's loop: runs the pending code, then stops.
     */
    public void run()
	{
	boolean keepRunning = true;
	while(keepRunning)
	    {
	    Thread.yield();

	    int oldState = this.currentState();
	    switch(oldState)
		{
		case STATE_NEW:
		    // Transition to make sure we are still running
		    if(this.transition(oldState, STATE_RUNNING))
			{
			// Now that we are sure we are still in the running
			// mode, actually run the code.  A runtime exception
			// from it does not stop the worker short of its final state.
			try
			    {
			    this.task.run();
			    }
			catch(RuntimeException ex)
			    {
			    ex.printStackTrace();
			    }

			// Transition to the final state
			if(!this.transition(STATE_RUNNING, STATE_STOPPING))
			    {
			    }
			} //_________________________________________________

		break;


		case STATE_CANCELLED:
		    // The code was cancelled, so the worker can stop.
		    this.transition(oldState, STATE_STOPPING);
		break;


		case STATE_STOPPING:
		case STATE_DELETING:
		    // In both states the worker thread stops; when
		    // deleting, the object also goes back to the pool.
		    synchronized(this.lock)
			{
			if(this.state == STATE_STOPPING ||
			    this.state == STATE_DELETING)
			    {
			    if(this.state == STATE_STOPPING)
				{
				this.state  = STATE_DONE;

				keepRunning = false;
				}
			    else if(this.state == STATE_DELETING)
				{
				this.state = STATE_POOLED;

				pool.release(this);
				keepRunning = false;
				} //_________________________________________________
			    } //_____________________________________________________
			} //_____________________________________________________

		break;


		default:
		    throw new RuntimeException(messages[3] + oldState);
		} //_____________________________________________________
	}
	} //____________________________________________________

    /**
    * Return a new task.
    */
    public static PooledTask obtain()
	{
	return obtainTagged(null);
	} //____________________________________________________

    /**
     * Return a new task whose thread name contains the given tag.
     */
    public static PooledTask obtainTagged(final ResourceStream processTag)
	{
	PooledTask rval = (PooledTask)pool.obtain();

	TextBuilder threadIDBuilder;

	threadIDBuilder = TextBuilder.obtain();

	threadIDBuilder.append(PREFIX);

	if(processTag != null)
	    threadIDBuilder.append(processTag);

	threadIDBuilder.append(SUFFIX);

	synchronized(PREFIX)
	    {
	    threadIDBuilder.appendInt(
		counter++);
	    }

	rval.identity = threadIDBuilder.build();

	return(rval);
	} //____________________________________________________

    /**
     * This method always throws a NotSerializableException as this
     * object cannot be serialized.
     *
     * @param streamOut The stream to which to write this object.
     */
    private void writeObject(ObjectOutputStream streamOut)
			    throws IOException
	{
	throw(new NotSerializableException(
	    ((classRef != null) ?
	    classRef : (classRef = loadClass(className))).getName()));
	} //________________________________________________________________


    /**
     * This method always throws a NotSerializableException as this
     * object cannot be serialized.
     *
     * @param streamIn The stream from which to read this object.
     */
    private void readObject(ObjectInputStream streamIn)
			    throws IOException,
			    ClassNotFoundException
	{
	throw(new NotSerializableException(
	    ((classRef != null) ?
	    classRef : (classRef = loadClass(className))).getName()));
	} //________________________________________________________________

    /**
     * The default identifier value.
     */
    public static final int DEFAULT_ID = 0;

    /**
     * Prefix of worker thread names.
     */
    public static final ResourceStream PREFIX =
	ResourceStream.fromString(decodeString(decodeChars("")));

    /**
     * Text placed between the tag and the counter in worker thread names.
     */
    public static final ResourceStream SUFFIX = 
	ResourceStream.fromString(decodeString(decodeChars("")));

    /** Counter appended to worker thread names. */
    public static int counter = 0;

    /** Name of the worker thread. */
    private ResourceStream identity = null;


    /**
     * Returns this object to the pool, or marks it for deletion if its
     * worker thread is still active.
     */
    public void delete()
	{
	synchronized(this.lock)
	    {
	    if(this.state == STATE_DONE)
		{
		this.state = STATE_POOLED;

		PooledTask.pool.release(this);
		}
	    else
		{
		this.state = STATE_DELETING;
		}
	    } //_____________________________________________________
	} //____________________________________________________

    /**
     * This method sets the object into a predefined starting state
     * and any internal data that needs to be initialized, so this
     * is a reusable pool object.
     */
    public void reuse()
	{
	synchronized(this.lock)
	    {
	    if(this.state == STATE_POOLED)
		{
		this.state = STATE_DONE;
		}
	    else
		{
		this.state = STATE_STOPPING;
		}

	    this.daemon = false;
	    }
	} //____________________________________________________

    /**
     * This method is called by an object pool to recycle the object
     * in its resources.
     */
    public void recycle()
	{
	this.task = null;

	if(this.identity != null)
	    {
	    this.identity.delete();

	    this.identity = null;
	    }
	} //____________________________________________________

    /**
    * The encoded class name and error messages.
    */
    private static String[] messages =
        {
        (decodeString(decodeChars(""))),
	(decodeString(decodeChars(""))),
	(decodeString(decodeChars(""))),
	(decodeString(decodeChars("")))
        };

    private static Class classRef;

    private static String className = messages[0];

    static
        {
        pool =
            new ObjectPool(PooledTask.class);
        }

    /** Loads the named class, turning a missing class into a
        NoClassDefFoundError.
    */
    static Class loadClass(final String className)
        {
        try
            {
            return Class.forName(className);
            }
        catch(ClassNotFoundException ex)
            {
            throw new NoClassDefFoundError(ex.getMessage());
            }
        } //________________________________________________________________

    /**
     * First stage of decoding a stored string: a single character is
     * XORed with a fixed value, longer strings pass through unchanged.
     *
     * @param parmString The encoded string.
     * @return The characters of the string after the first stage.
     */
    private static char[] decodeChars (final String parmString)
        {
        final char[] cipherBuff = parmString.toCharArray();

        if(cipherBuff.length == 1)
            {
            cipherBuff[0] ^= 0x40;
            }

        return cipherBuff;
        } //________________________________________________________________

    /**
     * Second stage of decoding a stored string: every character is
     * XORed with a key that cycles through five values.
     *
     * @param buff The characters from the first stage.
     * @return The decoded, interned string.
     */
    private static String decodeString(final char[] buff)
        {
        int i = 0;
        while(i < buff.length)
            {
            int keyChar;
            switch(i % 5)
                {
                case 0: keyChar = 0x32; break;
                case 1: keyChar = 0x6; break;
                case 2: keyChar = 0x6A; break;
                case 3: keyChar = 0x41; break;
                default: keyChar = 0x40; break;
                }
            buff[i] ^= keyChar;
            i++;
            }

        return (new String(buff)).intern();
        } //________________________________________________________________
    } //EOF:public class PooledTask
