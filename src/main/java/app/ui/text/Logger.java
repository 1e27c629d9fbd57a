/*
 * Posts batches of log lines as HTTP POST bodies from a pooled daemon task. send joins the lines
 * into one body, queues it with its URL and asks the task to run. run empties the queue from the
 * front, so bodies go out in the order they were queued. start must be called before send, and
 * recycle drops any bodies not yet sent.
 */
package app.ui.text;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import neat.codec.PooledTask;
import neat.codec.ResourceStream;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Posts log lines to a report host on its own thread, in the order sent.
 */
public class Logger implements Poolable, Runnable {
  private static ObjectPool pool = new ObjectPool(Logger.class);
  
  private PooledTask task = null;
  
  private final Vector queue = new Vector();
  
  public static Logger obtain() {
    return (Logger)pool.obtain();
  }
  
  public void start() {
    this.task = PooledTask.obtain();
    this.task.markDaemon();
  }
  
  /** Queues the lines for http://host:port/path. */
  public void send(ResourceStream host, int port, ResourceStream path, Vector lines) {
    StringBuffer body = new StringBuffer();
    // Each element's text is followed by a newline, so three lines give three newline-ended rows;
    // an empty vector gives an empty body.
    for (int i = 0; i < lines.size(); i++)
      body.append(lines.elementAt(i)).append('\n'); 
    // A null path becomes empty and, like any path without a leading slash, gets one added.
    String p = path == null ? "" : path.toString();
    synchronized (this.queue) {
      this.queue.addElement(new String[] { "http://" + host + ":" + port + (p.startsWith("/") ? "" : "/") + p, body.toString() });
    } 
    // Each send asks the task to run, and a run that finds the queue already empty returns at
    // once.
    this.task.execute(this);
  }
  
  public void run() {
    while (true) {
      String[] message;
      synchronized (this.queue) {
        // The queue lock is held only while one element is taken, so send can keep adding while a
        // post is under way.
        if (this.queue.isEmpty())
          return; 
        message = (String[])this.queue.remove(0);
      } 
      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection)new URL(message[0]).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        OutputStream out = connection.getOutputStream();
        out.write(message[1].getBytes("UTF-8"));
        out.close();
        // Reading the response code waits for the server's answer. Any failure only skips this
        // body, and the loop goes on to the next one.
        connection.getResponseCode();
      } catch (Exception ignored) {
      } finally {
        if (connection != null)
          connection.disconnect(); 
      } 
    } 
  }
  
  public void delete() {
    pool.release(this);
  }
  
  public void reuse() {
  }
  
  public void recycle() {
    if (this.task != null) {
      this.task.delete();
      this.task = null;
    } 
    this.queue.removeAllElements();
  }
}
