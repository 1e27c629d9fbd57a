package neat.system.graphics.renderer;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * <p/>
 * This class extends a basic {@link Node Node} and adds an optional
 * effect resource and an active flag.
 */
public class Shadow extends Node {
  /**
   * Object pool.
   */
  private static ObjectPool pool;

  /**
   * The optional shadow effect.
   */
  public ResourceStream effect = null;

  /**
   * Whether this shadow is active.
   */
  public boolean active;

  /**
   * Class constant.
   */
  private static Class shadowClass;

  /**
   * Fully qualified name of this class.
   *
   */
  private static String className;

  static {
    className = decodeString("".toCharArray());
    pool = new ObjectPool(Shadow.class);
  }

  /**
   * Returns a new instance.
   *
   * @return A Shadow instance.
   */
  public static Shadow obtain() {
    return ((Shadow) pool.get());
  }

  /**
   * Puts back this instance into the pool.
   *
   */
  public void release() {
    pool.put(this);
  }

  /**
   * Returns a new instance.
   *
   * @return A Shadow instance.
   */
  public static Node newShadow() {
    return ((Node) (pool.get()));
  }

  /**
   * Initializes this object.
   *
   */
  public void reuse() {
    super.reuse();
    active = false;
  }

  /**
   * De-initializes this object.
   *
   */
  public void recycle() {
    if (effect != null) {
      effect.delete();
      effect = null;
    }

    super.recycle();
  }

  /**
   * Auxiliary method for resolving class references.
   */
  static Class loadClass(String className) {
    try {
      return (Class.forName(className));
    } catch (ClassNotFoundException e) {
      throw (new NoClassDefFoundError(e.getMessage()));
    }
  }

  /**
   * Decrypter: xors each char with a five-value cycle.
   */
  private static String decodeString(char[] chars) {
    int index = 0;

    while (index < chars.length) {
      int key;

      switch (index % 5) {
        case 0:
          key = 29;
          break;
        case 1:
          key = 69;
          break;
        case 2:
          key = 61;
          break;
        case 3:
          key = 119;
          break;
        default:
          key = 44;
          break;
      }

      chars[index] = (char) (chars[index] ^ key);
      index++;
    }

    return (new String(chars).intern());
  }
}
