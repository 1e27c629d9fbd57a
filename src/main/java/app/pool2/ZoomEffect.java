/*
 * Pooled scene-graph node for a zoom effect, holding a picture stream, image and mask nodes, a
 * Tween and a float scale. obtain or newShadow take an instance from the static pool and release
 * returns it. reuse restores scale to 1.0. recycle deletes the picture, image, mask and tween in
 * that order before Node's cleanup.
 */
package app.pool2;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.codec.dump.Tween;
import neat.system.ObjectPool;

public class ZoomEffect extends Node {
  private static ObjectPool pool;
  public ResourceStream picture = null;
  public float scale;
  public SceneNode image = null;
  public SceneNode mask = null;
  public Tween tween = null;

  public void release() {
    pool.put(this);
  }

  public static Node newShadow() {
    return (Node)pool.get();
  }

  public static ZoomEffect obtain() {
    return (ZoomEffect)pool.get();
  }

  /**
   * scale returns to 1.0F, so any size multiplied by it stays unchanged. The tween and other
   * references are not touched here.
   */
  public void reuse() {
    super.reuse();

    this.scale = 1.0F;
  }

  /**
   * The Tween is deleted like the other held objects, null-checked first and nulled after, so a
   * repeated call is harmless.
   */
  public void recycle() {
    if (this.picture != null) {
      this.picture.delete();
      this.picture = null;
    }

    if (this.image != null) {
      this.image.delete();
      this.image = null;
    }

    if (this.mask != null) {
      this.mask.delete();
      this.mask = null;
    }

    if (this.tween != null) {
      this.tween.delete();
      this.tween = null;
    }

    super.recycle(); 
  }

  static {
    // the name of the pooled class is stored XOR-encoded
    char[] chars = "".toCharArray();
    // Position modulo 5 picks the key, so position 8 maps to slot 3 and key 108.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 110;
          break;
        case 1:
          key = 72;
          break;
        case 2:
          key = 65;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 16;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    String className = new String(chars).intern();

    pool = new ObjectPool(ZoomEffect.class);
  }
}
