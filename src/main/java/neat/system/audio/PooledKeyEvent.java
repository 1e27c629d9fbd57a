package neat.system.audio;

import java.awt.event.KeyEvent;

import neat.system.ObjectPool;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * Pooled variant of the augmented keyboard event class.
 */
public class PooledKeyEvent
    extends KeyEventData
{

    /**
     * Gets a key event instance from the pool. Will clear any old event
     * data from the event that is returned.
     */
    public static PooledKeyEvent obtain(KeyEvent event)
    {
        PooledKeyEvent obtained = (PooledKeyEvent)pool.allocate();
        obtained.readKeyEvent(event);
        return obtained;
    }

    /**
     * Gets a key event instance from the pool. Will clear any old event
     * data from the event that is returned.
     */
    public static PooledKeyEvent obtain(DxInputEvent event)
    {
        PooledKeyEvent obtained = (PooledKeyEvent)pool.allocate();
        obtained.readDxEvent(event);
        return obtained;
    }

    /**
     * Returns the event to the pool.
     */
    public void delete()
    {
        pool.release(this);
    }

    private static ObjectPool pool;

    private static Class targetClass;

    private static String className;

    static
    {
        // Decode the XOR-encoded class name, then create the pool
        char keys[] = { 68, 13, 46, 84, 52 };
        char enc[] = "".toCharArray();
        for(int i = 0; i < enc.length; i++)
            enc[i] = (char)(enc[i] ^ keys[i % 5]);
        className = (new String(enc)).intern();
        pool = new ObjectPool(PooledKeyEvent.class);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
