package neat.reporting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import neat.codec.Cursor;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.codec.BlockScrambler;
import neat.codec.Primitives;
import neat.codec.PooledTask;
import neat.system.graphics.AppCanvas;
import neat.system.graphics.ExtendedCanvas;
import neat.system.ObjectPool;
import neat.system.Poolable;

/** Service that sends error or other reports back to some server.
  * It is possible to send other reports, for example to performance measuring
  * web service. Reports are sent as requests to a URL.
  * The reports are sent in a background thread, and the time required for
  * sending them does not slow down application effectively.
  */
public class ReportSender implements Runnable, Poolable {

  /** Object pool of the report senders 
	*/
  private static ObjectPool pool;

  /** Signature of application, first part of each request.
	*/
  public static final ResourceStream signature = 
		ResourceStream.create("report?");

  /** Constant for unspecified application id.
	*/
  private static final ResourceStream appId = 
		ResourceStream.create("app=0");

  /** Separator placed before each further field
	*/
	private static final ResourceStream fieldSeparator = 
		ResourceStream.create("&");

  /** Separator placed between a key and its value
	*/
	private static final ResourceStream lineSeparator = 
		ResourceStream.create("=");

  /** Third fixed part of each request
	*/
  public static final ResourceStream version = 
		ResourceStream.create("&v1");

	/** Key of the payload, also searched for in the reply
	*/
  public static final ResourceStream startMarker = 
		ResourceStream.create("token");

	/** Key of the random number field
	*/
  public static final ResourceStream keyMarker = 
		ResourceStream.create("key");

	/** Key of the message field of a posted error
	*/
  public static final ResourceStream typeMarker = 
		ResourceStream.create("error");

	/** Marker that precedes the value in the reply
	*/
  public static final ResourceStream endMarker = 
		ResourceStream.create("=");

	/** Marker that ends the value in the reply
	*/
  public static final ResourceStream valueMarker = 
		ResourceStream.create(";");

	/** Data block size
	*/
  public static final int blockSize = 40;

	/** Reserve added when growing byte buffers
	*/
	public static final int padding = 100;

	/** Key used for encrypting report bodies
	*/
  public static final ResourceStream cipherKey = 
		ResourceStream.create("report");

  /** Wait interval in milliseconds
	*/
  private static final int connectTimeout = 5000;

  /** Second interval in milliseconds
	*/
  private static final int readTimeout = 5000;

  /** 1 minute
	*/
  private static final long shortDelay = 60*1000;

  /** 4 minutes
	*/
  private static final long longDelay = 4*60*1000;

  /** Verbose mode of handler.
	*/
  public static final boolean verbose = false;

  /** URL where reports are to be sent.
	*/
  private URL url = null;

  /** Base URL up-to server's address
	*/
  private URL baseUrl = null;

  /** Reference to running thread
	*/
  private PooledTask connection;

  /** Synchronization lock
	*/
  private Object lock = new Object();

  /** List of pending reports
	*/
  private ReferenceTracker pending = null;

  /** Buffered payload from the last send request
	*/
  private ResourceStream lastPayload = null;

  /** Report describing the current configuration.
	*/
  private ResourceStream pendingReport = null;

  /** Flag indicating that pending report has been sent
	*/
  private boolean pendingSent;

  /** Flag indicating that thread should be terminated on end of work
	*/
  private boolean stopRequested;

  /** Flag indicating whether reports should be actively sent to
	* server or not.
	*/
  private boolean enabled;

  /** Duration of last transfer
	*/
	private long lastDuration;

  /** Reference to reporter's listener
	*/
  private SenderListener listener = null;

  /** Cached class used for the object pool.
	*/
  private static Class appClass;

	public static boolean active;

  /** Set URL where reports should be sent
	* @param url URL of sender
	*/
	public void setUrl(URL url) {
		// return if no URL is given
		if (url == null) 
			return;
		// set url
		this.url = url;
		// derive base url
		try {
			baseUrl = new URL(
				url.getProtocol(),
				url.getHost(),
				url.getPort(),
				"");
		} catch (MalformedURLException e) {
			baseUrl = null;
		}
	}

	/** Enable or disable active communication with sender
	*/
	public void setAutoFlush(boolean enabledFlag) {
		this.enabled = enabledFlag;
	}

  /** Start service
	* @param threadName name of handler thread
	* @return indication that sender is running (false value
	* 	indicates that URL is not set)
	*/
  public boolean start(String threadName) {
		// prevent multiple starts
		synchronized(lock) {
			// already started
			if (connection != null)
				return true;
			// URL must be specified
			if (baseUrl == null)
				return false;
		}
		// clear last information on duration
		lastDuration = 0;
		// create task for sending the report within that thread
		ResourceStream tn = ResourceStream.create(stringTable[33]);
		connection = PooledTask.obtainTagged(tn); tn.delete();
		// mark it as non-waiting
		connection.markDaemon();
		// and execute it with this object supplied as runnable
		connection.execute(this);
		// prepare report for application's information
		buildReport(threadName);
		// return info that it is started
		return true;
	}

  /** Stop handler. Handler sends all outstanding requests then terminates itself.
	*/
  public void stop() {
		// prevent multiple stops
		synchronized(lock) {
			// must be already started
			if (connection == null)
				return;
			// request stop and notify the thread so its wait is interrupted
			stopRequested = true;
			lock.notify();
		}
	}

	/** Send report with given type and text.
	* @param messageType type of message
	* @param messageText text of message to be sent
	*/
  protected void sendReport (ResourceStream messageType, ResourceStream messageText) {
		// flush pending report if not yet sent
		flushPending();
		// and send this report in buffered form
		TextBuilder b = TextBuilder.obtain();
		b.appendText(stringTable[35]);
		// add information on time of the report
		ResourceStream t = Primitives.timestamp(); b.appendStream(t); t.delete();
		// continue with duration of last transfer
		b.appendText(stringTable[34]);
		b.appendLong(lastDuration);
		b.appendText(stringTable[5]);
		b.appendText("");
		b.appendStream(messageType);
		b.appendText(stringTable[5]);
		// now if message text is not null...
		if (messageText != null)
			// set the message text next
			b.appendStream(messageText);
		// get resulting data to transmit
		ResourceStream msg = b.build();
		// Now synchronize over the waiting lock and
		synchronized (lock) {
			// if handler is running...
			if (connection != null) {
				// report should be sent 
				pending.add(msg);
				// we rather do not delete it, so clear the reference
				msg = null;
				// send notification
				lock.notify();
			}
		}
		// at this place we delete message if necessary
		if (msg != null)
			msg.delete();
	}

	/** Send simple message with specified type
	*/
	public void send(ResourceStream messageType) {
		sendReport(messageType, null);
	}

	/** Send the number of an event
	*/
  public void recordEvent(int event) {
		sendText(String.valueOf(event));
	}

	/** Send the mark of a frame
	*/
  public void recordFrame() {
		sendText("");
	}

	/** Send simple message
	*/
  public void sendText(String text) {
		ResourceStream message = ResourceStream.create(text);
		send(message);
		message.delete();
	}

  /** Reports error that occured with contexts.
	* @param context type of context
	* @param e error that occured
	*/
  public void reportError (ResourceStream context, Throwable e) {
		// build message text
		TextBuilder b = TextBuilder.obtain();
		// set prefix and add printed error
		b.appendText(stringTable[6]);
		ResourceStream trace = Primitives.describeError(e); b.appendStream(trace); trace.delete();
		b.appendText(stringTable[5]);
		// lock pending
		synchronized (lock) {
			// add pending string if any
			if (pendingReport != null) {
				// flag pending as sent
				pendingSent = true;
				// add text
				b.appendStream(pendingReport);
			}
			// write an extra message to the report - decorate with
			// a catcher so that it cannot break the report
			try {
				writeExtra(b);
			} catch (Throwable ex) {
			}
		}
		// now build report
		ResourceStream msg = b.build();
		// send report...
		sendReport(context, msg);
		// and delete message
		msg.delete();
	}

	/** Report a single exception
	*/
	public void reportException(Throwable e) {
		reportMessage(e.toString(), e);
	}

	public void reportMessage(String text, Throwable e) {
		ResourceStream message = ResourceStream.create(text);
		reportError (message, e);
		message.delete();
	}

	/** Create the report describing the current configuration.
	*/
  private void buildReport(String what) {
		// pre-prepare report buffer for reporting current configuration
		TextBuilder b = TextBuilder.obtain();
		b.appendText(stringTable[26]);
		try {
			b.appendText(System.getProperty(stringTable[27]));
		} catch (Throwable e) {
		} b.appendText("");
		try {
			String vendor = System.getProperty(stringTable[14]);
			b.appendText(stringTable[15]);
			b.appendText(vendor);
			b.appendText("");
			if (vendor.startsWith(stringTable[24])) {
				// property read through reflection
				String property = ((Properties)Class.forName(stringTable[25])
				.getMethod(stringTable[21], null).invoke(null, null)).getProperty(stringTable[23]);
				b.appendText(stringTable[28]); b.appendText(property); b.appendText("");
			}
			// type of canvas assigned to application
			AppCanvas.init();
			b.appendText(stringTable[20]);
			AppCanvas canvas = AppCanvas.getCurrent();
			if (canvas == null) {
				b.appendText(stringTable[16]);
			} else {
				if (canvas instanceof ExtendedCanvas)
					b.appendText(stringTable[17]);
				else
					b.appendText(stringTable[13]);
			} b.appendText("");
		} catch (Throwable e) {
		}
		b.appendText("\n");
		b.appendText(stringTable[11]);
		try {
			String osName = System.getProperty(stringTable[12]);
			String osVersion = System.getProperty(stringTable[9]);
			String osArch = System.getProperty(stringTable[10]);
			b.appendText(osName); b.appendText(stringTable[7]);
			b.appendText(osVersion); b.appendText(stringTable[8]);
			b.appendText(osArch);
		} catch (Throwable e) {
		}
		// get available memory
		b.appendText(stringTable[29]);
		b.appendLong(Runtime.getRuntime().freeMemory());
		b.appendText(stringTable[30]);
		b.appendLong(Runtime.getRuntime().totalMemory());
		// get statistics of pool usage
		b.appendText(stringTable[22]);
		b.appendInt(ObjectPool.getUsage());
		b.appendText(stringTable[5]);
		// add URL of server so we can check that information was received
		b.appendText(stringTable[18]);
		b.appendText(url.toExternalForm());
		b.appendText(stringTable[5]);
		// add string of current activity.
		if (what != null) {
			b.appendText(stringTable[19]);
			b.appendText(what);
			b.appendText(stringTable[5]);
		}
		// release old pending report
		if (pendingReport != null)
			pendingReport.delete();
		// set pending report with a new configuration
		pendingReport = b.build();
	}

	/** Immediatelly send pending report (if any). 
	*/
  public void flushPending() {
		// prepare reference
		ResourceStream emr = null;
		// synchronize on resource
		synchronized(lock) {
			// if there is report message 
			if (pendingReport != null) {
				// if message not yet sent
				if (!pendingSent) {
					// send only once.
					pendingSent = true;
					// and "emr" is a copy of the pending message
					emr = pendingReport.copy();
				}
			}
		}
		// if there is a message to transfer then
		if (emr != null) {
			sendText(stringTable[31]);
			// now add contents of pending report and send message "immediately"
			ResourceStream ma = ResourceStream.create(stringTable[32]);
			sendReport(ma, emr);
			ma.delete();
			// delete reference
			emr.delete();
		}
	}

	/** Write any extra information to the report - used by subclasses to write extra
	* information. Call of this method is protected with catcher to prevent failure
	* of the report completely.
	*/
	protected void writeExtra(TextBuilder textBuilder) {
		// by default, we don't write anything extra with current report.
	}

  /** Main handler method.
	*/
  public void run () {
		// create cipher to be used for this report sender
   	BlockScrambler obs 
			= BlockScrambler.obtain(blockSize);
		// arrays of primitive bytes used for encrypting data (grown with reserve)
		byte[] plain = new byte[0];
		byte[] encrypted = new byte[0];
		// short pause before processing
		PooledTask.sleepFor(500);
		// spare list that replaces the pending one
		ReferenceTracker buff = null;
		// enter processing loop
		for (;;) {
			// create alternative buffer if there is none
  	  if (buff == null)
	  	  buff = ReferenceTracker.obtain();
			// get list of pending requests
			ReferenceTracker cp = null;
			// obtained URL of server
			URL surl = null;
			// obtained last payload
			ResourceStream lp = null;
			// synchronize with waiting lock
			synchronized(lock) {
				// check that handler is not already terminated.
				if (connection == null) {
					// delete spare buffer if there is any
					if (buff != null)
						buff.delete();
					// delete cipher
					obs.delete();
					// and back
					return;
				}
				// wait till a report comes or final termination is requested
				if (pending.isEmpty() || baseUrl == null) {
					// terminate if final termination was requested.
					if (stopRequested) {
						// delete spare buffer and cipher, then this sender
						buff.delete();
						obs.delete();
						delete();
						return;
					}
					// only sleep with timeout
					try {
						Thread.yield();
						lock.wait(connectTimeout);
					} catch (InterruptedException e) {
					}
					// re-check state
					continue;
				}
				// get URL of server
				surl = baseUrl;
				// exchange current and pending list
				cp = pending;
				pending = buff; buff = null;
				// get collected payload
				if (lastPayload != null)
					lp = lastPayload;
			}
			// fire event now with preparation to send report
			if (lp != null)
				lp = lp.copy();
			// if listener is set
			if (listener != null)
				// then fire event
				listener.onSend(surl, lp);
			// prepare exception that occurred during last sending
			Throwable e = null;
			// iterate over list of reports to send
			Cursor ti = cp.cursor();
			while (ti.hasNext()) {
				// get message to encode
				ResourceStream ms = (ResourceStream)ti.next();
				try {
					// get size of message to encode
					int length = ms.length();
					// use array of primitive data type
					if (plain.length < length)
						plain = new byte[length+padding];
					// now put information to temporary buffer
					ms.getBytes(0, length, plain, 0);
					// calculate required padded size
					int padded = obs.paddedLength(plain, length);
					// also prepare outcome array
					if (encrypted.length < padded)
						encrypted = new byte[padded+padding];
					// now encrypt primitive bytes
					if (!obs.encrypt(cipherKey, plain, length, encrypted))
						throw new IOException(stringTable[4]);
					// get stream built from encrypted message
					ResourceStream rb = Primitives.encodeBytes(encrypted, padded);
					// get string out of this stream
					TextBuilder b = TextBuilder.obtain();
					// start URL with signature and app id
					b.appendStream(signature);
					b.appendStream(appId);
					b.appendStream(version);
					b.appendStream(lineSeparator);
					// previous payload if any
					if (lp != null) {
						// field separator and previous payload
						b.appendStream(fieldSeparator);
						b.appendStream(startMarker);
						b.appendStream(lineSeparator);
						b.appendText(lp.toString());
					}
					// field separator and key marker
					b.appendStream(fieldSeparator);
					b.appendStream(keyMarker);
					b.appendStream(lineSeparator);
					// random number is transfered
					b.appendInt((int)(Math.random()*10000));
					// dispose message - not needed anymore
					ms.delete();
					// now get resulting stream to be converted to string
					ResourceStream ps = b.build();
					// convert to string for encoding
					String ss = ps.toString();
					// release also results of request construction
					ps.delete();
					// convert encrypted message to string as well
					String ns = rb.toString();
					// release encrypted data
					rb.delete();
					// connect to the server if URL is set
					if (surl != null) {
						// measure time in start
						long st = System.currentTimeMillis();
						// prepare new URL
						URL requestUrl = new URL(surl, ss);
						// next open connection and pass values of message with post
						URLConnection huc = requestUrl.openConnection();
						huc.setConnectTimeout(connectTimeout);
						huc.setReadTimeout(readTimeout);
						// set that we send output
						huc.setDoOutput(true);
						huc.setDoInput(true);
						huc.setUseCaches(false);
						huc.setRequestProperty(stringTable[3], stringTable[2]);
						// and send them to sender
						try {
							PrintWriter out = new PrintWriter(huc.getOutputStream());
							out.print(ns); out.flush(); out.close();
						} catch (Throwable ex) {
							e = ex;
						}
						// wait inbound stream
						BufferedReader bis = new BufferedReader(
							new InputStreamReader(huc.getInputStream()));
						try {
							// read reply
							ResourceStream sis = ResourceStream.create(bis.readLine());
							// looking for start marker
							int start = sis.indexOf(startMarker);
							// if found
							if (start >= 0) {
								// skip start marker
								start += startMarker.length();
								ResourceStream emak = endMarker;
								// looking for end marker
								int marker = sis.indexOfFrom(emak, start);
								// if found
								if (marker >= 0) {
									// get value start
									int valueStart = marker+emak.length();
									// find next marker
									int valueEnd = sis.indexOfFrom(valueMarker,valueStart);
									// if set
									if (valueEnd > valueStart) {
										// reset current value
										if (lp != null)
											lp.delete();
										// and set new one
										lp = sis.substring(valueStart,valueEnd);
									}
								}
							}
							// release response
							sis.delete();
						} catch (Throwable ex) {
							e = ex;
						}
						bis.close();
						// remember last duration of operation
						lastDuration = System.currentTimeMillis() - st;
						// if listener is set
						if (listener != null && e == null) {
							// then fire event
							listener.onSent((int)lastDuration);
						}
					}
				} catch (IOException ex) {
					e = ex;
				}
			}
			// delete iterator
			ti.delete();
			// and delete pending tracker - no longer used
			cp.delete();
			// if there was error, we deal with sending the error.
			if (e != null) {
				// create message for error
				ResourceStream ms = ResourceStream.create(e.toString());
				// send message to the server
				postReport(surl, lp, ms);
				// dispose error message
				ms.delete();
			}
			try {
				synchronized(lock) {
					// now set pending fragment
					if (lp != null) {
						// set text of payload if any
						if (lastPayload != null)
							lastPayload.delete();
						// get copy of stream that we set
						lastPayload = lp.copy();
					}
				}
				// now delete payload if set
				if (lp != null)
					lp.delete();
			} catch (Throwable ex) {
			}
			// notify listener after a pause if auto flush is enabled
			if (listener != null && this.enabled) {
				PooledTask.sleepFor(connectTimeout);
				listener.onIdle();
			} 
		} 
	} 

	/** Report progress of current activity - this method should not be called
	* 	unless there is a functional listener installed.
	* @param position of current resource
	*/
	protected void reportProgress(int position) {
		// if listener is set
		if (listener != null) {
			// then fire event
			listener.onProgress(position);
		}
	}

  /** Post erroneous message to the report sender.
	* @param url address of post sender
	* @param payload payload to send.
	* @param message message to be sent
	*/
  private void postReport (URL url, ResourceStream payload, ResourceStream message) {
		// create cipher
   	BlockScrambler obs 
			= BlockScrambler.obtain(blockSize);
		// now finally decorate with try-finally to delete cipher
		try {
			// get string out of this stream
			TextBuilder b = TextBuilder.obtain();
			// start URL with signature and app id
			b.appendStream(signature);
			b.appendStream(appId);
			b.appendStream(version);
			b.appendStream(lineSeparator);
			// previous payload if any
			if (payload != null) {
				// field separator and previous payload
				b.appendStream(fieldSeparator);
				b.appendStream(startMarker);
				b.appendStream(lineSeparator);
				b.appendText(payload.toString());
			}
			// field separator and key marker
			b.appendStream(fieldSeparator);
			b.appendStream(keyMarker);
			b.appendStream(lineSeparator);
			// random number is transfered
			b.appendInt((int)(Math.random()*10000));
			// use field separator
			b.appendStream(fieldSeparator);
			// add type marker
			b.appendStream(typeMarker);
			b.appendStream(lineSeparator);
			// build message text
			TextBuilder tbb = TextBuilder.obtain();
			tbb.appendText(stringTable[0]);
			tbb.appendStream(message);
			tbb.appendText("");
			ResourceStream tbs = tbb.build();
			// encrypted message
			ResourceStream ers = null;
			// decorate with catcher to prevent data from any error
			try {
				// get size of message to encode
				int length = tbs.length();
				// use array of primitive data type
				byte[] plain = new byte[length+padding];
				// now put information to temporary buffer
				tbs.getBytes(0, length, plain, 0);
				// release data from stream
				tbs.delete();
				// calculate required padded size
				int padded = obs.paddedLength(plain, length);
				// also prepare outcome array
				byte[] encrypted = new byte[padded+padding];
				// now encrypt primitive bytes
				if (!obs.encrypt(cipherKey, plain, length, encrypted))
					throw new IOException(stringTable[4]);
				// get stream built from encrypted message
				ers = Primitives.encodeBytes(encrypted, padded);
			} catch (Throwable e) {
				// in case of some error, a fixed replacement text is sent.
				ers = ResourceStream.create(stringTable[1]);
			}
			// payload of message
			b.appendStream(ers);
			// dispose message - not needed anymore
			ers.delete();
			// now convert payload to string
			ResourceStream ps = b.build();
			String ss = ps.toString();
			// release also results of request construction
			ps.delete();
			// next open connection and pass values of message with the URL
			URL requestUrl = new URL(url, ss);
			URLConnection huc = requestUrl.openConnection();
			huc.setConnectTimeout(connectTimeout);
			huc.setReadTimeout(readTimeout);
			// no output is sent
			huc.setDoOutput(false);
			huc.setDoInput(true);
			huc.setUseCaches(false);
			huc.setRequestProperty(stringTable[3], stringTable[2]);
			// read one line of the answer and ignore it
			BufferedReader bis = new BufferedReader(
				new InputStreamReader(huc.getInputStream()));
			try {
				bis.readLine();
			} finally {
				bis.close();
			}
		} catch (Throwable e) {
			// don't have any user interface to report in, so the message can be
			// easily lost
		} finally {
			// release cipher
			obs.delete();
		}
	}

  /** Obtain sender from pool of objects.
	* @return pooled sender
	*/
  public static ReportSender obtain() { 
		return (ReportSender)pool.acquire(); 
	}

	/** Object which is implementing interface poolable is requested for deletion.
	*/
	public void delete() {
		pool.release(this);
	}

	/** Object which is implementing interface poolable is requested for reuse.
	*/
	public void reuse() {
		// create new list of pending reports.
   	pending = ReferenceTracker.obtain();
		// restart flags
		stopRequested = false;
		enabled = false;
		pendingSent = false;
		// create default listener
		listener = new SenderListener(this, null);
	}

	/** Object which is implementing interface poolable is requested for destruction.
    */
	public void recycle() {
		// shut down listener as well now
		if (listener!=null)
			listener.shutdown();
		// get lock of report sender to fully free objects
		synchronized (lock) {
			// delete connection task
			connection.delete();
			connection = null;
			url = null;
			baseUrl = null;
			// and delete pending requests - firstly clear then delete.
			pending.clear();
			pending.delete();
			pending = null;
			// clear last payload
			if (lastPayload != null) {
				lastPayload.delete();
				lastPayload = null;
			}
			// delete pending report
			if (pendingReport != null) {
				pendingReport.delete();
				pendingReport = null;
			}
		}
	}

	/** Access to posting for the listener. */
	static void postReportFor(ReportSender sender, URL url, ResourceStream payload, ResourceStream message) {
		sender.postReport(url, payload, message);
	}

	static long getShortDelay() {
		return shortDelay;
	}

	static boolean isStopRequested(ReportSender sender) {
		return sender.stopRequested;
	}

	static long getLongDelay() {
		return longDelay;
	}


	/*** STRING TABLE ***/

	private static char[] xorChars(String original) {
		char[] chars = original.toCharArray();
		if (chars.length == 1) {
			// single characters are masked here
			chars[0] ^= 0x70;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i=0; i < chars.length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char)(chars[i] ^ 105);
				break;
			case 1:
				chars[i] = (char)(chars[i] ^ 28);
				break;
			case 2:
				chars[i] = (char)(chars[i] ^ 34);
				break;
			case 3:
				chars[i] = (char)(chars[i] ^ 88);
				break;
			default:
				chars[i] = (char)(chars[i] ^ 112);
				break;
			}
		}
		return new String(chars).intern();
	}

	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static String[] stringTable = new String[] {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		"text/plain",
		"Content-Type",
		decodeString(xorChars("")),
		"\n",
		decodeString(xorChars("")),
		" ",
		" ",
		"os.version",
		"os.arch",
		decodeString(xorChars("")),
		"os.name",
		decodeString(xorChars("")),
		"java.vendor",
		" ",
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		" pool ",
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		"java.version",
		decodeString(xorChars("")),
		" free ",
		" total ",
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		" duration ",
		"time ",
		decodeString(xorChars("")),
	};

	// static initialization
	static {
		// create the object pool for the report senders
		pool = new ObjectPool(ReportSender.class);
	}
}
