package neat.system.audio;

import java.awt.event.MouseEvent;

import neat.system.ObjectPool;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * Pooled variant of the augmented mouse event, type 2.
 */
public class PooledMouseEventB
    extends MouseEventData
{

    /**
     * Gets a mouse event instance from the pool. Will clear any old event
     * data from the event that is returned.
     */
    public static PooledMouseEventB obtain(MouseEvent event)
    {
        PooledMouseEventB obtained = (PooledMouseEventB)pool.allocate();
        obtained.readAwtEvent(event);
        return obtained;
    }

    /**
     * Gets a mouse event instance from the pool. Will clear any old event
     * data from the event that is returned.
     */
    public static PooledMouseEventB obtain(DxInputEvent event)
    {
        PooledMouseEventB obtained = (PooledMouseEventB)pool.allocate();
        obtained.readDxEvent(event);
        return obtained;
    }

    /**
     * Gets a mouse event instance from the pool, filled with a copy of
     * the given event's data.
     */
    public static PooledMouseEventB obtainCopy(PooledMouseEventB copyFromEvent)
    {
        PooledMouseEventB obtained = (PooledMouseEventB)pool.allocate();
        obtained.copyFrom(copyFromEvent);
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
        char keys[] = { 16, 63, 19, 98, 117 };
        char enc[] = "".toCharArray();
        for(int i = 0; i < enc.length; i++)
            enc[i] = (char)(enc[i] ^ keys[i % 5]);
        className = (new String(enc)).intern();
        pool = new ObjectPool(PooledMouseEventB.class);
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
