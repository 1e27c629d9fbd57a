/*
 * Pooled IndexedNode that adds lookup of a child by its name.
 */
package app.pool2;

import neat.dump.IndexedNode;
import neat.dump.Node;
import neat.system.ObjectPool;

public class CardToken extends IndexedNode {
  private static ObjectPool pool = new ObjectPool(CardToken.class);

  /** Returns the child named key, or null. */
  public Object get(Object key) {
    // This is a linear scan: the lowest index with an equal name wins, and a null key throws once
    // any child exists.
    for (int i = 0; i < size(); i++) {
      if (key.equals(childName(i))) {
        return get(i);
      }
    }
    return null;
  }

  public static Node newShadow() {
    return (Node)pool.obtain();
  }

  public void release() {
    pool.release(this);
  }
}
