/*
 * Pooled scene-graph node for a popup, carrying a kind drawn from the TYPE__ constants along with
 * position and size, flags, counters and grid coordinates. It also holds two streams and two scene
 * nodes. obtain or newShadow take an instance from the static pool and release returns it. reuse
 * restores the value fields, and recycle deletes the held objects before Node's cleanup.
 */
package app.pool2;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class PopupMessage extends Node {
  /**
   * The type codes run 0 through 8 and then 10 and 11.
   */
  public static final int TYPE__INFO_BOX = 0;

  public static final int TYPE__SHOW_BALL_AND_NUMBER = 1;

  public static final int TYPE__SHOW_NEW_CARD = 2;

  public static final int TYPE__WRONG_NUMBER = 3;

  public static final int TYPE__OUTSIDE_CARD = 4;

  public static final int TYPE__BINGO = 5;

  public static final int TYPE__PATTERN = 6;

  public static final int TYPE__SHOW_GAME_OVER = 7;

  public static final int TYPE__SHOW_ICON = 8;

  public static final int TYPE__STAGE_DIALOG = 10;

  public static final int TYPE__MAP_DIALOG = 11;

  private static ObjectPool pool;
  public ResourceStream message = null;
  public int x;
  public int y;
  public int width;
  public int height;
  public int kind;
  public SceneNode icon = null;
  /**
   * These initializers cover only the first construction; reuse writes the same zeros again for
   * every later use.
   */
  public int count = 0;
  public int index = 0;
  public SceneNode badge = null;
  public int startX = 0;
  public int startY = 0;
  public boolean visible;
  public boolean active;
  public boolean flashing;
  public boolean locked;
  public int colorIndex;
  public int rank;
  public int column;
  public int row;
  public ResourceStream banner = null;
  public int status;

  public void release() {
    pool.put(this);
  }

  public static Node newShadow() {
    return (Node)pool.get();
  }

  public static PopupMessage obtain() {
    return (PopupMessage)pool.get();
  }

  /**
   * Every value field is reset. kind goes to 0, the value of TYPE__INFO_BOX, and all four flags go
   * to false. x, y, width, height, colorIndex, rank, column, row and status go to -1, while count,
   * index, startX and startY go to 0. The streams and nodes are left for recycle.
   */
  public void reuse() {
    super.reuse();

    this.kind = 0;
    this.x = -1;
    this.y = -1;
    this.width = -1;
    this.height = -1;
    this.count = 0;
    this.index = 0;
    this.startX = 0;
    this.startY = 0;
    this.visible = false;
    this.active = false;
    this.flashing = false;
    this.locked = false;
    this.colorIndex = -1;
    this.rank = -1;
    this.column = -1;
    this.row = -1;
    this.status = -1;
  }

  /**
   * message, icon, badge and banner are each deleted only if set, then nulled, so repeating the
   * call is harmless.
   */
  public void recycle() {
    if (this.message != null) {
      this.message.delete();
      this.message = null;
    }

    if (this.icon != null) {
      this.icon.delete();
      this.icon = null;
    }

    if (this.badge != null) {
      this.badge.delete();
      this.badge = null;
    }

    if (this.banner != null) {
      this.banner.delete();
      this.banner = null;
    }

    super.recycle(); 
  }

  static {
    // the name of the pooled class is stored XOR-encoded
    char[] chars = "".toCharArray();
    // With keys chosen by position modulo 5, position 9 falls to the default branch and uses key
    // 41.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 98;
          break;
        case 1:
          key = 66;
          break;
        case 2:
          key = 90;
          break;
        case 3:
          key = 59;
          break;
        default:
          key = 41;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    String className = new String(chars).intern();

    pool = new ObjectPool(PopupMessage.class);
  }
}
