/*
 * Fetches a URL on a pooled daemon task and keeps the text that came back. start must run first to
 * create the task. send builds the URL, marks the handle pending and hands itself to the task. run
 * reads the body and then, under the handle's lock, stores the answer, turns pending off and turns
 * done on. Callers poll isDone or isPending and then read getResponse.
 */
package app.ui.text;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import neat.codec.PooledTask;
import neat.codec.ResourceStream;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Sends one HTTP request at a time on its own thread and keeps the answer.
 */
public class Handle implements Poolable, Runnable {
  private static ObjectPool pool = new ObjectPool(Handle.class);
  
  private PooledTask task = null;
  
  private String url = null;
  
  private boolean pending = false;
  
  private boolean done = false;
  
  private ResourceStream response = null;
  
  public static Handle obtain() {
    return (Handle)pool.obtain();
  }
  
  public void start() {
    this.task = PooledTask.obtain();
    this.task.markDaemon();
  }
  
  /** Starts a request for query at address and port; false while one is pending. */
  public synchronized boolean send(ResourceStream address, int port, ResourceStream query, boolean secure) {
    // Only one request runs at a time: a send made before run finishes is refused, not queued.
    if (this.pending)
      return false; 
    String path = query.toString();
    // A query without a leading slash gets one, so "q" and "/q" give the same path.
    this.url = (secure ? "https://" : "http://") + address + ":" + port + (path.startsWith("/") ? "" : "/") + path;
    // The previous answer is deleted here, so a stream from getResponse stays valid only until the
    // next send or recycle.
    clearResponse();
    this.pending = true;
    this.done = false;
    this.task.execute(this);
    return true;
  }
  
  public void run() {
    ResourceStream answer = null;
    try {
      InputStream in = new URL(this.url).openStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      try {
        // read returns -1 at the end of the stream, and the loop also stops on a zero count.
        while ((n = in.read(buffer)) > 0)
          out.write(buffer, 0, n); 
      } finally {
        in.close();
      } 
      // ISO-8859-1 maps each byte to exactly one char, so no byte is lost or merged.
      answer = ResourceStream.fromString(out.toString("ISO-8859-1"));
    } catch (Exception e) {
      // Any failure, from a malformed URL to a read error, leaves the response null while done
      // still becomes true.
      answer = null;
    } 
    synchronized (this) {
      this.response = answer;
      this.pending = false;
      this.done = true;
    } 
  }
  
  public synchronized boolean isDone() {
    return this.done;
  }
  
  public synchronized boolean isPending() {
    return this.pending;
  }
  
  /** The answer of the last request, or null if it failed. */
  public synchronized ResourceStream getResponse() {
    return this.response;
  }
  
  private void clearResponse() {
    if (this.response != null) {
      this.response.delete();
      this.response = null;
    } 
  }
  
  public void delete() {
    pool.release(this);
  }
  
  public void reuse() {
    // The task is not created here, so start is needed again after each obtain.
    this.pending = false;
    this.done = false;
  }
  
  public void recycle() {
    if (this.task != null) {
      this.task.delete();
      this.task = null;
    } 
    clearResponse();
  }
}
