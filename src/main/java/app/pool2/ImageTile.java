/*
 * Minimal pooled scene-graph node holding one image node and one label stream, taken from a static
 * pool with obtain or newShadow and returned with release. It has no value fields, so reuse only
 * defers to Node. recycle deletes and nulls the two references before Node's cleanup.
 */
package app.pool2;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class ImageTile extends Node {
  private static ObjectPool pool;
  public SceneNode image = null;
  public ResourceStream tileLabel = null;

  public void release() {
    pool.put(this);
  }

  public static Node newShadow() {
    return (Node)pool.get();
  }

  public static ImageTile obtain() {
    return (ImageTile)pool.get();
  }

  public void reuse() {
    // No value fields exist here to reset; only Node's own state is restored.
    super.reuse();

  }

  /**
   * Deleting only non-null fields and then nulling them means a repeated call deletes nothing
   * twice.
   */
  public void recycle() {
    if (this.image != null) {
      this.image.delete();
      this.image = null;
    }

    if (this.tileLabel != null) {
      this.tileLabel.delete();
      this.tileLabel = null;
    }

    super.recycle(); 
  }

  static {
    // the name of the pooled class is stored XOR-encoded
    char[] chars = "".toCharArray();
    // Position modulo 5 picks the key, so position 5 wraps back to index 0 and key 11.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 11;
          break;
        case 1:
          key = 76;
          break;
        case 2:
          key = 123;
          break;
        case 3:
          key = 110;
          break;
        default:
          key = 38;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    String className = new String(chars).intern();

    pool = new ObjectPool(ImageTile.class);
  }
}
