/*
 * Pooled input events filled from an AWT mouse event, a DirectX input event or another pooled
 * event. Each obtain method takes an instance from one shared pool and copies the source into it,
 * and delete hands it back, so callers must not use an instance after deleting it.
 */
package neat.system.audio;

import java.awt.event.MouseEvent;

import neat.system.ObjectPool;
import neat.system.wrapper.directx.DxInputEvent;

public class PooledInputEvent extends MouseEventData
{
  /**
   * Shared by all instances; every obtain method and delete go through it.
   */
  private static neat.system.ObjectPool pool;

  private static Class poolClass;
  private static String poolClassName;
  static
  {
    poolClassName = decodeString("");
    pool = new ObjectPool(PooledInputEvent.class);
    
  }

  public static PooledInputEvent obtainFromMouse(MouseEvent event)
  {
    PooledInputEvent obtained = (PooledInputEvent)pool.obtain();
    obtained.readAwtEvent(event);
    return obtained;
  }

  public static PooledInputEvent obtainFromDx(DxInputEvent event)
  {
    PooledInputEvent obtained = (PooledInputEvent)pool.obtain();
    obtained.readDxEvent(event);
    return obtained;
  }

  public static PooledInputEvent obtainCopy(PooledInputEvent event)
  {
    PooledInputEvent obtained = (PooledInputEvent)pool.obtain();
    obtained.copyFrom(event);
    return obtained;
  }

  public void delete()
  {
    pool.release(this);
  }
  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
   * checked exception handling.
   */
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
      // Keys repeat every five characters, and XOR with the same key undoes itself, so encoding
      // and decoding are the same step.
      switch (index % 5) {
        case 0: key = 12; break;
        case 1: key = 65; break;
        case 2: key = 102; break;
        case 3: key = 61; break;
        default: key = 29; break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }
}
