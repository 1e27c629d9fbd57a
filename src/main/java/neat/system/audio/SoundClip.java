/*
 * A pooled sound clip that hands its encoded bytes to a shared SoundLoader for decoding into its
 * render target. start fills the fields and enqueues the clip, the status methods read flags the
 * loader keeps under its lock, and takeTarget hands the target over once loading ends. delete
 * defers to the loader while the clip is queued, so a clip in mid-decode is pooled only after its
 * decode finishes.
 */
package neat.system.audio;

import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.RenderTarget;

public class SoundClip implements Poolable
{
  public static final boolean debug = false;
  /**
   * One loader shared by all clips, created on the first start.
   */
  private static SoundLoader loader = null;
  private static ObjectPool pool = null;
  private boolean queued;       // Is added to SoundLoader's internal queue
  byte[] data = null;           // This data needs to remain available as long as the soundclip is being decoded
  /**
   * Number of valid bytes in data; 0 makes the loader skip decoding and mark the clip cancelled.
   */
  int dataLength;               
  public int priority;
  public int volume;
  /**
   * Decoding destination; the clip owns it until takeTarget hands it over, and recycle deletes it
   * otherwise.
   */
  RenderTarget target = null;

  /**
   * These state fields are written by SoundLoader under its lock and read through the loader's
   * accessors.
   */
  boolean loading;
  boolean decoding;
  boolean decoded;
  boolean cancelled;
  int progress;      // 0..100
  boolean releaseRequested;

  public void start(byte data[], int dataLength, boolean waitForLoad, int priority, int volume, RenderTarget target)
  {
    // A clip already queued ignores further starts until reuse clears the flag.
    if (queued) return;
    queued = true;
    this.data = data;
    this.dataLength = dataLength;
    this.priority = priority;
    this.volume = volume;
    this.target = target;
    if (loader == null) loader = SoundLoader.obtain();
    // With waitForLoad true, the decode runs on the calling thread before start returns.
    loader.enqueue(this, waitForLoad);
  }

  public boolean isQueued()
  {
    return queued;
  }

  public boolean isLoading()
  {
    // Before start, or with no loader, every query reports the idle defaults.
    if (queued && loader != null) return loader.isQueued(this);
    else return false;
  }

  public boolean isDecoded()
  {
    if (queued && loader != null) return loader.isDecoded(this);
    else return false;
  }

  public int getProgress()   // In percent 0..100
  {
    if (queued && loader != null) return loader.getProgress(this);
    else return 0;
  }

  public boolean isCancelled()
  {
    if (queued && loader != null) return loader.isCancelled(this);
    else return false;
  }

// Called from the loader when the clip is discarded
  void returnToPool()
  {
    pool.release(this);
  }

  // Hands over the clip's target; returns null while the clip is still loading or if no target was set
  public RenderTarget takeTarget()
  {
    // Once taken, target is null, so recycle no longer deletes it and the caller owns it.
    if (isLoading()) return null;
    RenderTarget result = target;
    target = null;
    return result;
  }

  public static SoundClip obtain()
  {
    return (SoundClip) pool.obtain();
  }

  public void delete()
  {
    // For a queued clip the loader decides: tryRelease either pools the clip itself or defers to
    // the end of its decode, and it returns false in both cases, so only an unqueued clip is
    // released here.
    if (queued && loader != null && !loader.tryRelease(this)) return;
    pool.release(this);
  }

  public void reuse()
  {
    // Clears the state flags and length but keeps data and target; data is replaced by the next
    // start.
    queued = false;
    dataLength = 0;
    loading = false;
    decoding = false;
    decoded = false;
    cancelled = false;
    progress = 0;
    releaseRequested = false;
  }

  public void recycle()
  {
    // Deletes a target that was never taken, so it is not leaked when the clip is recycled.
    if (target != null) {
      target.delete();
      target = null;
    }
  }

  private static Class loaderClass;
  private static String loaderClassName;
  static
  {
    loaderClassName = decodeString("");
    loader = null;
    pool = new ObjectPool(SoundClip.class);
    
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
      // Keys repeat every five characters; XOR with the same key undoes itself.
      switch (index % 5) {
        case 0: key = 76; break;
        case 1: key = 1; break;
        case 2: key = 97; break;
        case 3: key = 17; break;
        default: key = 85; break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }
}
