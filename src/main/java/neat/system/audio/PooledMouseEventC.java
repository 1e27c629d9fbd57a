package neat.system.audio;

import java.awt.event.MouseEvent;

import neat.system.ObjectPool;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * Pooled variant of the augmented mouse event, type 3.
 */
public class PooledMouseEventC
    extends MouseEventData
{

    /**
     * Gets a mouse event instance from the pool. Will clear any old event
     * data from the event that is returned.
     */
    public static PooledMouseEventC obtain(MouseEvent event)
    {
        PooledMouseEventC obtained = (PooledMouseEventC)pool.allocate();
        obtained.readAwtEvent(event);
        return obtained;
    }

    /**
     * Gets a mouse event instance from the pool. Will clear any old event
     * data from the event that is returned.
     */
    public static PooledMouseEventC obtain(DxInputEvent event)
    {
        PooledMouseEventC obtained = (PooledMouseEventC)pool.allocate();
        obtained.readDxEvent(event);
        return obtained;
    }

    /**
     * Gets a mouse event instance from the pool, filled with a copy of
     * the given event's data.
     */
    public static PooledMouseEventC obtainCopy(PooledMouseEventC copyFromEvent)
    {
        PooledMouseEventC obtained = (PooledMouseEventC)pool.allocate();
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
        char keys[] = { 118, 20, 77, 27, 113 };
        char enc[] = "".toCharArray();
        for(int i = 0; i < enc.length; i++)
            enc[i] = (char)(enc[i] ^ keys[i % 5]);
        className = (new String(enc)).intern();
        pool = new ObjectPool(PooledMouseEventC.class);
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
