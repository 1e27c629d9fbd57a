/*
 * Pooled scene-graph node that carries the full state of a card-grid screen. That state is dozens
 * of int counters, ranges, colour channels and geometry values, plus scene nodes, resource streams
 * and two CardToken children. obtain and newShadow take instances from one static pool and release
 * puts them back. reuse sets every int field to its starting value. recycle deletes every held
 * object, then defers to Node's cleanup. Because reuse touches no reference field and recycle
 * touches no int field, a full reset needs both calls.
 */
package app.pool2;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class CardGrid extends Node {
  /**
   * One pool per class, created in the static initializer and shared by all CardGrid instances.
   */
  private static ObjectPool pool;
  public ResourceStream frame = null;
  public SceneNode board = null;
  public int posX;
  public int posY;
  public SceneNode ball = null;
  public int cellX;
  public int cellY;
  public int cols;
  public int rows;
  public int cellSize;
  public int startX;
  public int count;
  public int totalCount;
  public ResourceStream title = null;
  public SceneNode subtitle = null;
  public int combo;
  public int lives;
  public SceneNode prize = null;
  public int timer;
  public int maxTimer;
  public ResourceStream hint = null;
  public int score;
  public int bestScore;
  public SceneNode chip = null;
  public int pot;
  public int bet;
  public SceneNode wheel = null;
  public int spin;
  public int reelA;
  public int reelB;
  public int reelC;
  public int rowIndex;
  public int colIndex;
  public SceneNode token = null;
  public int ticks;
  public int streak;
  public SceneNode panel = null;
  public int delay;
  public int duration;
  public int elapsed;
  public int stage;
  public int level;
  public int step;
  public SceneNode arrow = null;
  public int min;
  public int max;
  public SceneNode dots = null;
  public int alpha;
  public int red;
  public int green;
  public int blue;
  public int tint;
  public int fade;
  public SceneNode logo = null;
  public int rank;
  public int tier;
  public SceneNode bonus = null;
  public int angle;
  public int radius;
  public int tilt;
  public int depth;
  public int widthPx;
  public int heightPx;
  public SceneNode lamp = null;
  /**
   * CardToken children are deleted in recycle like the scene nodes, so this grid is treated as
   * their owner.
   */
  public CardToken menu = null;
  public CardToken submenu = null;
  public ResourceStream normalIcon = null;
  public ResourceStream pressedIcon = null;
  public ResourceStream disabledIcon = null;
  public ResourceStream hoverIcon = null;
  public ResourceStream focusIcon = null;
  public int selected;
  public ResourceStream backdrop = null;
  public ResourceStream foreground = null;
  /**
   * Reset to 30000 by reuse; 30000 is the only non-zero, non-negative starting value in this
   * class.
   */
  public int timeout;
  public ResourceStream shadow = null;
  public ResourceStream reflection = null;
  /**
   * Starts at -1 after reuse, while lastState starts at 0, so right after a reset the two always
   * differ.
   */
  public int state;
  public int lastState;
  public int lastFrame;
  public ResourceStream tooltip = null;
  public SceneNode overlayIcon = null;

  public void release() {
    pool.put(this);
  }

  /**
   * Same pool and same instance source as obtain; only the declared return type differs.
   */
  public static Node newShadow() {
    return (Node)pool.get();
  }

  public static CardGrid obtain() {
    return (CardGrid)pool.get();
  }

  /**
   * Every int field goes back to 0 except three. selected and state become -1, and timeout becomes
   * 30000. References are left untouched here and are cleared only by recycle.
   */
  public void reuse() {
    super.reuse();

    this.posX = 0;
    this.posY = 0;
    this.cellX = 0;
    this.cellY = 0;
    this.count = 0;
    this.totalCount = 0;
    this.cols = 0;
    this.rows = 0;
    this.cellSize = 0;
    this.startX = 0;
    this.combo = 0;
    this.lives = 0;
    this.timer = 0;
    this.maxTimer = 0;
    this.score = 0;
    this.bestScore = 0;
    this.pot = 0;
    this.bet = 0;
    this.spin = 0;
    this.reelA = 0;
    this.reelB = 0;
    this.reelC = 0;
    this.rowIndex = 0;
    this.colIndex = 0;
    this.ticks = 0;
    this.streak = 0;
    this.delay = 0;
    this.duration = 0;
    this.elapsed = 0;
    this.stage = 0;
    this.level = 0;
    this.step = 0;
    this.min = 0;
    this.max = 0;
    this.alpha = 0;
    this.red = 0;
    this.green = 0;
    this.blue = 0;
    this.tint = 0;
    this.fade = 0;
    this.rank = 0;
    this.tier = 0;
    this.angle = 0;
    this.radius = 0;
    this.tilt = 0;
    this.depth = 0;
    this.widthPx = 0;
    this.heightPx = 0;
    this.lastState = 0;
    this.lastFrame = 0;
    this.selected = -1;
    this.timeout = 30000;
    this.state = -1;
  }

  /**
   * All twenty-nine references, whether scene nodes, resource streams or CardTokens, follow the
   * same pattern: delete if non-null, then null the field. A repeated call therefore deletes
   * nothing twice, and a field that was never set is simply skipped. Node's own cleanup in
   * super.recycle() runs only after all of them are released.
   */
  public void recycle() {
    if (this.frame != null) {
      this.frame.delete();
      this.frame = null;
    }

    if (this.board != null) {
      this.board.delete();
      this.board = null;
    }

    if (this.ball != null) {
      this.ball.delete();
      this.ball = null;
    }

    if (this.title != null) {
      this.title.delete();
      this.title = null;
    }

    if (this.subtitle != null) {
      this.subtitle.delete();
      this.subtitle = null;
    }

    if (this.prize != null) {
      this.prize.delete();
      this.prize = null;
    }

    if (this.hint != null) {
      this.hint.delete();
      this.hint = null;
    }

    if (this.chip != null) {
      this.chip.delete();
      this.chip = null;
    }

    if (this.wheel != null) {
      this.wheel.delete();
      this.wheel = null;
    }

    if (this.token != null) {
      this.token.delete();
      this.token = null;
    }

    if (this.panel != null) {
      this.panel.delete();
      this.panel = null;
    }

    if (this.arrow != null) {
      this.arrow.delete();
      this.arrow = null;
    }

    if (this.dots != null) {
      this.dots.delete();
      this.dots = null;
    }

    if (this.logo != null) {
      this.logo.delete();
      this.logo = null;
    }

    if (this.bonus != null) {
      this.bonus.delete();
      this.bonus = null;
    }

    if (this.lamp != null) {
      this.lamp.delete();
      this.lamp = null;
    }

    // menu is released before submenu; both are deleted through the same delete call the other
    // fields use.
    if (this.menu != null) {
      this.menu.delete();
      this.menu = null;
    }

    if (this.submenu != null) {
      this.submenu.delete();
      this.submenu = null;
    }

    if (this.normalIcon != null) {
      this.normalIcon.delete();
      this.normalIcon = null;
    }

    if (this.pressedIcon != null) {
      this.pressedIcon.delete();
      this.pressedIcon = null;
    }

    if (this.disabledIcon != null) {
      this.disabledIcon.delete();
      this.disabledIcon = null;
    }

    if (this.hoverIcon != null) {
      this.hoverIcon.delete();
      this.hoverIcon = null;
    }

    if (this.focusIcon != null) {
      this.focusIcon.delete();
      this.focusIcon = null;
    }

    if (this.backdrop != null) {
      this.backdrop.delete();
      this.backdrop = null;
    }

    if (this.foreground != null) {
      this.foreground.delete();
      this.foreground = null;
    }

    if (this.shadow != null) {
      this.shadow.delete();
      this.shadow = null;
    }

    if (this.reflection != null) {
      this.reflection.delete();
      this.reflection = null;
    }

    if (this.tooltip != null) {
      this.tooltip.delete();
      this.tooltip = null;
    }

    if (this.overlayIcon != null) {
      this.overlayIcon.delete();
      this.overlayIcon = null;
    }

    super.recycle(); 
  }

  static {
    // the name of the pooled class is stored XOR-encoded
    char[] chars = "".toCharArray();
    // Keys cycle with the character position modulo 5, so position 3 uses 72 and position 8 wraps
    // to 3 and uses 72 again. XORing a character twice with its key gives back the original, so
    // the same loop reverses the encoding.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 98;
          break;
        case 1:
          key = 62;
          break;
        case 2:
          key = 13;
          break;
        case 3:
          key = 72;
          break;
        default:
          key = 29;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    String className = new String(chars).intern();

    // The pool is tied to CardGrid.class, which is why obtain can cast the result of pool.get().
    pool = new ObjectPool(CardGrid.class);
  }
}
