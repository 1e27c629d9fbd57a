/*
 * Pooled scene-graph node for a reel built from six scene nodes and one shape stream, with delay,
 * speed and life counters. obtain and newShadow draw instances from the class's static pool and
 * release returns them. reuse sets the three counters to zero. recycle deletes back, front, left,
 * right, center, ring and shape in that order, then calls Node's cleanup.
 */
package app.pool2;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class SlotReel extends Node {
  private static ObjectPool pool;
  public SceneNode back = null;
  public SceneNode front = null;
  public SceneNode left = null;
  public SceneNode right = null;
  public SceneNode center = null;
  public int delay;
  public SceneNode ring = null;
  public ResourceStream shape = null;
  public int speed;
  public int life;

  public void release() {
    pool.put(this);
  }

  public static Node newShadow() {
    return (Node)pool.get();
  }

  public static SlotReel obtain() {
    return (SlotReel)pool.get();
  }

  /**
   * All three counters go to 0, unlike the panel class where speed restarts at 75. Node and stream
   * references are cleared only by recycle.
   */
  public void reuse() {
    super.reuse();

    this.delay = 0;
    this.speed = 0;
    this.life = 0;
  }

  /**
   * A field is deleted only if non-null and is nulled right after, so a repeated call deletes
   * nothing twice.
   */
  public void recycle() {
    if (this.back != null) {
      this.back.delete();
      this.back = null;
    }

    if (this.front != null) {
      this.front.delete();
      this.front = null;
    }

    if (this.left != null) {
      this.left.delete();
      this.left = null;
    }

    if (this.right != null) {
      this.right.delete();
      this.right = null;
    }

    if (this.center != null) {
      this.center.delete();
      this.center = null;
    }

    if (this.ring != null) {
      this.ring.delete();
      this.ring = null;
    }

    if (this.shape != null) {
      this.shape.delete();
      this.shape = null;
    }

    super.recycle(); 
  }

  static {
    // the name of the pooled class is stored XOR-encoded
    char[] chars = "".toCharArray();
    // The key for each character depends on its position modulo 5; position 4 lands on the default
    // branch and key 96.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 36;
          break;
        case 1:
          key = 20;
          break;
        case 2:
          key = 18;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 96;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    String className = new String(chars).intern();

    // Ties this pool to SlotReel.class, which backs the cast in obtain.
    pool = new ObjectPool(SlotReel.class);
  }
}
