package neat.system.graphics.renderer;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

/**
 * <p/>
 * This class extends a basic {@link Node Node} and adds an optional
 * effect resource, an active flag and a scale factor.
 */
public class ScaledShadow extends Node {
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
   * The scale factor for this shadow.
   */
  public float scale;

  /**
   * Class constant.
   */
  private static Class scaledShadowClass;

  /**
   * Fully qualified name of this class.
   *
   */
  private static String className;

  static {
    className = decodeString("".toCharArray());
    pool = new ObjectPool(ScaledShadow.class);
  }

  /**
   * Returns a new instance.
   *
   * @return A ScaledShadow instance.
   */
  public static ScaledShadow obtain() {
    return ((ScaledShadow) pool.get());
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
   * @return A ScaledShadow instance.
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
    scale = 1.0f;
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
          key = 63;
          break;
        case 1:
          key = 123;
          break;
        case 2:
          key = 67;
          break;
        case 3:
          key = 65;
          break;
        default:
          key = 14;
          break;
      }

      chars[index] = (char) (chars[index] ^ key);
      index++;
    }

    return (new String(chars).intern());
  }
}
