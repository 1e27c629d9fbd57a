/*
 * Decodes queued sound clips on a background worker, with all state guarded by one static lock
 * shared across loaders. SoundClip.start calls enqueue, which either queues the clip for run to
 * pick up or decodes it at once on the caller's thread; both paths go through decode, which lets
 * one decode run at a time per loader through the decoding flag. The status queries read clip
 * flags under the lock and notify it to wake the worker. Deleting an active loader only sets
 * stopping; run then exits and pools the instance itself.
 */
package neat.system.audio;

import neat.codec.PooledTask;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.GraphicsSurface;
import neat.system.wrapper.directx.DxOggDecoder;
import neat.system.wrapper.directx.DxResource;

public class SoundLoader implements Poolable, Runnable
{
  /**
   * Static, so every loader and all clip flags are guarded by the same monitor; the worker waits
   * on it and the other methods notify it.
   */
  private static Object lock = null;
  private static ObjectPool pool = null;

  /**
   * Set by delete or recycle; run checks it under the lock and leaves its loop when true.
   */
  private volatile boolean stopping;
  /**
   * True from reuse until run exits; while true, delete only requests a stop instead of pooling.
   */
  private boolean active;
  private ReferenceTracker queue = null;
  /**
   * True while this loader decodes any clip; decode waits on it so two decodes never overlap.
   */
  private volatile boolean decoding;
  private PooledTask worker = null;

  void enqueue(SoundClip clip, boolean wait)
  {
    synchronized (lock) {
      // A clip already loading is left alone, so repeated enqueues never add it twice.
      if (clip.loading) return;

      clip.loading = true;
      clip.decoding = false;
      clip.decoded = false;
      clip.cancelled = false;
      clip.progress = 0;
      clip.releaseRequested = false;

      // Without wait the clip is queued and the worker woken; with wait the lock is released first
      // and the clip is decoded on the caller's thread, allowing 10000 ms for a running decode to
      // finish.
      if (!wait) {
        queue.add(clip);
        lock.notify();
        return;
      }
    }
    decode(clip, 10000);
  }

  public boolean isQueued(SoundClip clip)
  {
    synchronized (lock) {
      // Notifying wakes a worker idling in its one-second wait so it rechecks the queue sooner.
      lock.notify();
      return clip.loading;
    }
  }

  public boolean isDecoded(SoundClip clip)
  {
    synchronized (lock) {
      lock.notify();
      return clip.decoded;
    }
  }
  public int getProgress(SoundClip clip)
  {
    synchronized (lock) {
      // A decoded clip reports 100 whatever its stored progress.
      if (clip.decoded) return 100;
      return clip.progress;
    }
  }

  public boolean isCancelled(SoundClip clip)
  {
    synchronized (lock) {
      lock.notify();
      return clip.cancelled;
    }
  }

// Called from the clip's delete() method if the clip is queued. If the clip is decoding, it will set its release request flag and return false
  boolean tryRelease(SoundClip clip)
  {
    synchronized (lock) {
      // A clip in mid-decode cannot be pooled now; the flag makes decode delete it once decoding
      // ends. Both branches return false, so SoundClip.delete never pools the clip a second time.
      if (clip.decoding) {
        clip.releaseRequested = true;
        lock.notify();
        return false;
      } else {
        queue.remove(clip);
        clip.returnToPool();
        return false;
      }
    }
  }

  void cancel(SoundClip clip)
  {
    synchronized (lock) {
      // Only a clip not being decoded is pulled off the queue and reset now; a running decode sees
      // the cancelled flag at its end and reports failure.
      if (!clip.decoding) {
        queue.remove(clip);
        clip.loading = false;
        clip.decoded = false;
        clip.progress = 0;
      }
      clip.cancelled = true;
      lock.notify();
    }
  }

  // Decodes the given clip, or the next queued one when null; waits up to timeoutMs for a running decode to finish, else queues the given clip
  private boolean decode(SoundClip clip, int timeoutMs) {
    synchronized (lock) {
      if (decoding) {
        // Each pass waits up to 100 ms with the lock released so the running decode can finish; i
        // counts elapsed time in 100 ms steps. With timeoutMs 1000 from run, the loop gives up
        // after the 11th wait, when i reaches 1000, and puts the given clip, if any, back on the
        // queue.
        for (int i = 0; ; i += 100) {
          try {
            lock.wait(100);
          } catch (InterruptedException e) {}
          Thread.yield();
          if (!decoding) break;
          if (i >= timeoutMs) {
            if (clip != null) queue.add(clip);
            return false;
          }
        }
      }

      // A null clip means take the head of the queue, as run does.
      if (clip == null) clip = (SoundClip) queue.get(0);
      if (clip == null) return false;
      if (clip.decoding) throw new RuntimeException(names[1]);
      decoding = true;
      clip.decoding = true;
      // A clip cancelled or released before its decode starts is dropped here without touching the
      // decoder.
      if (clip.cancelled || clip.releaseRequested) {   // Sound needs to be discarded
        queue.remove(clip);
        if (clip.releaseRequested) {
          clip.delete();
        }
        else {
          clip.loading = false;
          clip.decoded = false;
          clip.cancelled = true;
          clip.progress = 0;
        }
        clip.decoding = false;
        decoding = false;
        return false;
      }
    }


    boolean result = false;
    boolean error = false;
    DxOggDecoder decoder = null;

    try {
      // Decoding is attempted only for a non-empty buffer whose target is a GraphicsSurface;
      // otherwise result stays false and the clip ends up cancelled.
      if (clip.dataLength != 0 && clip.target instanceof GraphicsSurface) {
        DxResource decodingBuffer;

        decodingBuffer = ((GraphicsSurface) clip.target).getDxResource();
        decoder = DxOggDecoder.newDxOggDecoder();

        if (decoder.load(clip.data, clip.dataLength)) {
// Now decode the audio completely
          int inputIndex = 0;

          {
            boolean firstCall = true;
            while (true) {
              if (firstCall) {
                // The first chunk starts after the stream header.
                inputIndex += decoder.getHeaderSize();
                firstCall = false;
              }

              // Each call gets inputIndex and a limit of 100000; the returned amount advances
              // inputIndex, a negative value marks failure through inputIndex -1, and zero ends
              // the loop.
              int amount = decoder.decode2(decodingBuffer, inputIndex, 100000);
              if (amount < 0) {
                inputIndex = -1;
                break;
              }
              if (amount == 0) break;
              inputIndex += amount;

              // Yielding between chunks lets other threads run during a long decode.
              Thread.yield();
            }
          }

          if (inputIndex >= 0 && decoder.getHeader2(decodingBuffer)) {
            decoder.close();
            result = true;
          }
        }
      }
    }
    catch (Throwable e) {
      // Any exception or error counts as failure; the decoder is still deleted below.
      error = true;
    }

    if (decoder != null) decoder.delete();

    result &= !error;

    // Both decoding flags are cleared before clip.delete, so tryRelease takes its branch that
    // removes the clip and returns it to the pool.
    synchronized(lock) {
      queue.remove(clip);
      decoding = false;
      clip.decoding = false;
      if (clip.releaseRequested) {
        clip.delete();
      } else {
        // A cancel that arrived during decoding overrides success, and a failed decode is reported
        // as cancelled.
        if (clip.cancelled) result = false;
        clip.loading = false;
        clip.decoded = result;
        clip.cancelled = !result;
        clip.progress = result ? 100 : 0;
      }
    }
    return result;
  }

  public void run() {
    while (true) {
      synchronized (lock) {
        if (stopping) {
          active = false;
          break;
        }

        // An empty queue means a wait of at most one second, after which stopping is checked
        // again.
        if (queue.isEmpty()) {
          try {
            lock.wait(1000);
          } catch (InterruptedException e) {}
          continue;
        }
      }
      // Decoding runs outside the lock so status queries stay responsive.
      decode(null, 1000);
    }
    // Reached only after stopping was seen and active cleared, so delete pools this loader.
    delete();
  }


  public static SoundLoader obtain()
  {
    return (SoundLoader) pool.obtain();
  }

  public void delete()
  {
    synchronized (lock) {
      // A running worker must finish its loop first; it calls delete again when it exits.
      if (active) {
        stopping = true;
        return;
      }
    }
    pool.release(this);
  }

  public void reuse()
  {
    synchronized (lock) {
      stopping = false;
      // Each reuse gets a fresh queue and starts a new worker running run on this loader.
      queue = ReferenceTracker.obtain();
      decoding = false;
      // The resource named by names[0] is needed only to create the tagged task and is released
      // right after.
      ResourceStream resource = ResourceStream.obtain(names[0]);
      worker = PooledTask.obtainTagged(resource);
      resource.delete();
      worker.execute(this);
      active = true;
    }
  }

  public void recycle()
  {
    synchronized (lock) {
      // Stops the worker loop, releases the task and wakes a waiting run so it notices.
      stopping = true;
      if (worker != null) {
        worker.delete();
        worker = null;
      }
      lock.notify();
    }
  }

  private static Class loaderClass;
  private static String names[];
  static
  {
    String decoded[] = new String[3];
    decoded[0] = decodeString("");
    decoded[1] = decodeString("");
    decoded[2] = decodeString("");
    names = decoded;
    // The lock is created here before any loader exists, since every method synchronizes on it.
    lock = new Object();
    pool = new ObjectPool(SoundLoader.class);
    
  }
    static Class loadClass(String text) {
        try {
            return Class.forName(text);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

  // Reverses the rotating XOR applied to stored strings
  private static String decodeString(String text)
  {
    char[] chars = text.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0: key = 124; break;
        case 1: key = 90; break;
        case 2: key = 28; break;
        case 3: key = 20; break;
        default: key = 90; break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }
}
