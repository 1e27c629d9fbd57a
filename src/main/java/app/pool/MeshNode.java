package app.pool;

import app.commandline.PooledTween;
import core.model.Scene;
import neat.codec.dump.BoundsNode;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class MeshNode extends MeshBase {

    public SceneNode origin = null;

    public BoundsNode bounds = null;

    public int priority;

    public CursorNode cursor = null;

    public Camera transform = null;

    public Stroke timer = null;


    private static ObjectPool pool;

    private static Class poolClass;

    private static String poolClassName;


    // decodes the pooled class name and creates the pool for it
    static {
        char[] chars = "".toCharArray();
        for (int index = 0, length = chars.length; index < length; index = index + 1) {
            char ch = chars[index];
            switch (index % 5) {
            case 0:
                ch = (char) (ch ^ 45);
                break;
            case 1:
                ch = (char) (ch ^ 109);
                break;
            case 2:
                ch = (char) (ch ^ 48);
                break;
            case 3:
                ch = (char) (ch ^ 110);
                break;
            default:
                ch = (char) (ch ^ 5);
            }
            chars[index] = ch;
        }
        poolClassName = new String(chars).intern();
        pool = new ObjectPool(MeshNode.class);
    }

    public Scene getSource() {
        return PooledTween.obtain3();
    }

    public void release() {
        pool.release(this);
    }

    public static Node newShadow() {
        return (Node) pool.obtain();
    }

    public static MeshNode obtain() {
        return (MeshNode) pool.obtain();
    }

    public void reuse() {
        super.reuse();
        priority = 1000;
    }

    public void recycle() {
        super.recycle();
        if (origin != null) {
            origin.delete();
            origin = null;
        }
        if (bounds != null) {
            bounds.delete();
            bounds = null;
        }
        if (cursor != null) {
            cursor.delete();
            cursor = null;
        }
        if (transform != null) {
            transform.delete();
            transform = null;
        }
        if (timer != null) {
            timer.delete();
            timer = null;
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
