/*
 * Pooled scene-graph node for a badge made of six scene nodes and one resource stream, plus a
 * single counter. Instances come from one static pool via obtain or newShadow and return through
 * release. reuse zeroes the counter, and recycle deletes and nulls all seven references, then
 * calls Node's cleanup.
 */
package app.pool2;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class ScoreBadge extends Node {
  private static ObjectPool pool;
  public SceneNode background = null;
  public SceneNode foreground = null;
  public SceneNode cursor = null;
  public SceneNode frame = null;
  public SceneNode icon = null;
  public int count;
  public SceneNode label = null;
  public ResourceStream extra = null;

  public void release() {
    pool.put(this);
  }

  public static Node newShadow() {
    return (Node)pool.get();
  }

  public static ScoreBadge obtain() {
    return (ScoreBadge)pool.get();
  }

  /**
   * Only count is reset; the scene nodes and the stream stay as they were until recycle.
   */
  public void reuse() {
    super.reuse();

    this.count = 0;
  }

  /**
   * Each non-null reference is deleted and then nulled, so a second call does no further deletes.
   * The badge's own objects go before super.recycle().
   */
  public void recycle() {
    if (this.background != null) {
      this.background.delete();
      this.background = null;
    }

    if (this.foreground != null) {
      this.foreground.delete();
      this.foreground = null;
    }

    if (this.cursor != null) {
      this.cursor.delete();
      this.cursor = null;
    }

    if (this.frame != null) {
      this.frame.delete();
      this.frame = null;
    }

    if (this.icon != null) {
      this.icon.delete();
      this.icon = null;
    }

    if (this.label != null) {
      this.label.delete();
      this.label = null;
    }

    if (this.extra != null) {
      this.extra.delete();
      this.extra = null;
    }

    super.recycle(); 
  }

  static {
    // the name of the pooled class is stored XOR-encoded
    char[] chars = "".toCharArray();
    // Three of the five key slots share 125, so positions 1, 2 and 4, and position 6, which wraps
    // to slot 1, all use the same key.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 1;
          break;
        case 1:
          key = 125;
          break;
        case 2:
          key = 125;
          break;
        case 3:
          key = 64;
          break;
        default:
          key = 125;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    String className = new String(chars).intern();

    // Created once at class initialization; every obtain and release afterwards shares this pool.
    pool = new ObjectPool(ScoreBadge.class);
  }
}
