package neat.system.audio;

import java.awt.event.KeyEvent;

import neat.system.ObjectPool;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * Second pooled variant of the augmented keyboard event class.
 * Note that the event param of the obtain methods is not stored by the
 * event object and may be reused for other events.
 */
public class PooledDxKeyEvent
    extends KeyEventData
{

    /**
     * Gets a key event instance from the pool. Will clear any old event
     * data from the event that is returned.
     */
    public static PooledDxKeyEvent obtain(KeyEvent event)
    {
        PooledDxKeyEvent obtained = (PooledDxKeyEvent)pool.allocate();
        obtained.readKeyEvent(event);
        return obtained;
    }

    /**
     * Gets a key event instance from the pool. Will clear any old event
     * data from the event that is returned.
     */
    public static PooledDxKeyEvent obtain(DxInputEvent event)
    {
        PooledDxKeyEvent obtained = (PooledDxKeyEvent)pool.allocate();
        obtained.readDxEvent(event);
        return obtained;
    }

    /**
     * Returns the event to the pool.
     */
    public void delete()
    {
        pool.release(this);
    }

    private static ObjectPool pool;

    private static Class targetClass;

    private static String className;

    static
    {
        // Decode the XOR-encoded class name, then create the pool
        char keys[] = { 115, 11, 41, 125, 41 };
        char enc[] = "".toCharArray();
        for(int i = 0; i < enc.length; i++)
            enc[i] = (char)(enc[i] ^ keys[i % 5]);
        className = (new String(enc)).intern();
        pool = new ObjectPool(PooledDxKeyEvent.class);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
