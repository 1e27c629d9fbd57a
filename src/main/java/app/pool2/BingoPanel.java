/*
 * Pooled scene-graph node that holds a panel's image nodes and two resource streams, plus a few
 * offset, speed and selection values. Instances come from the class's single static pool through
 * obtain or newShadow and go back through release. reuse sets the value fields to their starting
 * values. recycle deletes and drops every held node and stream before Node's own cleanup runs. The
 * static initializer builds the pool once, before any of the static methods can run.
 */
package app.pool2;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class BingoPanel extends Node {
  /**
   * Shared by every BingoPanel and assigned only in the static initializer.
   */
  private static ObjectPool pool;
  /**
   * Static, so one value covers all panels; neither reuse nor recycle changes it.
   */
  public static boolean enabled;
  public SceneNode headerImage = null;
  public ResourceStream caption = null;
  public int offsetX;
  public int offsetY;
  public int speed;
  public SceneNode icon = null;
  public SceneNode shadowIcon = null;
  public SceneNode highlight = null;
  public SceneNode border = null;
  public SceneNode glow = null;
  public SceneNode badge = null;
  public SceneNode frame = null;
  public SceneNode overlay = null;
  public ResourceStream label = null;
  public int selectedIndex;
  public SceneNode hint = null;
  public boolean dirty;
  public SceneNode tail = null;
  public SceneNode cover = null;

  public void release() {
    pool.put(this);
  }

  /**
   * Draws from the same pool as obtain but returns the instance typed as Node, so callers needing
   * only the base type avoid the cast.
   */
  public static Node newShadow() {
    return (Node)pool.get();
  }

  public static BingoPanel obtain() {
    return (BingoPanel)pool.get();
  }

  /**
   * Only the value fields are reset; node and stream references keep whatever they held until
   * recycle clears them. speed restarts at 75, and selectedIndex at -1, which is below any
   * zero-based index.
   */
  public void reuse() {
    super.reuse();

    this.offsetX = 0;
    this.offsetY = 0;
    this.speed = 75;
    this.selectedIndex = -1;
    this.dirty = false;
  }

  /**
   * Each of the fourteen references is deleted only when set and is then nulled, so a second call
   * finds nothing left to delete. The panel's own resources are released before super.recycle()
   * runs.
   */
  public void recycle() {
    if (this.headerImage != null) {
      this.headerImage.delete();
      this.headerImage = null;
    }

    if (this.caption != null) {
      this.caption.delete();
      this.caption = null;
    }

    if (this.icon != null) {
      this.icon.delete();
      this.icon = null;
    }

    if (this.shadowIcon != null) {
      this.shadowIcon.delete();
      this.shadowIcon = null;
    }

    if (this.highlight != null) {
      this.highlight.delete();
      this.highlight = null;
    }

    if (this.border != null) {
      this.border.delete();
      this.border = null;
    }

    if (this.glow != null) {
      this.glow.delete();
      this.glow = null;
    }

    if (this.badge != null) {
      this.badge.delete();
      this.badge = null;
    }

    if (this.frame != null) {
      this.frame.delete();
      this.frame = null;
    }

    if (this.overlay != null) {
      this.overlay.delete();
      this.overlay = null;
    }

    if (this.label != null) {
      this.label.delete();
      this.label = null;
    }

    if (this.hint != null) {
      this.hint.delete();
      this.hint = null;
    }

    if (this.tail != null) {
      this.tail.delete();
      this.tail = null;
    }

    if (this.cover != null) {
      this.cover.delete();
      this.cover = null;
    }

    super.recycle(); 
  }

  static {
    // the name of the pooled class is stored XOR-encoded
    char[] chars = "".toCharArray();
    // Each character is XORed with one of five keys chosen by its position modulo 5; position 7,
    // for example, gives 7 % 5 = 2 and key 13. XOR with the same key twice restores a character,
    // so this one loop both encodes and decodes.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 114;
          break;
        case 1:
          key = 27;
          break;
        case 2:
          key = 13;
          break;
        case 3:
          key = 48;
          break;
        default:
          key = 95;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    String className = new String(chars).intern();

    // Every instance in the pool is of this exact class, which is why obtain can cast what
    // pool.get() returns.
    pool = new ObjectPool(BingoPanel.class);
  }
}
