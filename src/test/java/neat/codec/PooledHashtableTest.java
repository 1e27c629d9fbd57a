package neat.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Checks PooledHashtable's map operations, its growth past a small starting capacity, and removal
 * through its cursor. keys collects the keys that a cursor visits, fails on any key seen twice,
 * and deletes the cursor afterwards.
 */
class PooledHashtableTest
{
    private static ResourceStream text(String s)
    {
        return ResourceStream.fromString(s);
    }

    private static Set keys(PooledHashtable table)
    {
        Set keys = new HashSet();
        Cursor i = table.iterator();
        while(i.hasNext())
            assertTrue(keys.add(i.next().toString()));
        i.delete();
        return keys;
    }

    @Test
    void putGetRemoveAndIterateGrowingPastCapacity()
    {
        // Starts at capacity 2, so the 40 inserts force the table to grow many times. Each new key
        // gives null from put.
        PooledHashtable table = PooledHashtable.obtainWithCapacity(2);
        for(int i = 0; i < 40; i++)
            assertNull(table.put(text("k" + i), text("v" + i)));
        assertEquals(40, table.size());
        assertEquals("v7", table.get(text("k7")).toString());
        assertTrue(table.containsKey(text("k39")));
        // Putting an existing key returns the old value and leaves the size at 40.
        assertEquals("v1", table.put(text("k1"), text("w1")).toString());
        assertEquals(40, table.size());

        assertEquals("v7", table.remove(text("k7")).toString());
        assertFalse(table.containsKey(text("k7")));
        assertNull(table.get(text("k7")));
        assertEquals(39, table.size());
        assertEquals(39, keys(table).size());

        // releaseAll empties the table, and a new cursor then finds no keys.
        table.releaseAll();
        assertTrue(table.isEmpty());
        assertTrue(keys(table).isEmpty());
        table.delete();
    }

    @Test
    void cursorRemovesFromTheTable()
    {
        PooledHashtable table = PooledHashtable.obtain();
        for(int i = 0; i < 10; i++)
            table.put(text("k" + i), text("v" + i));
        Cursor i = table.iterator();
        while(i.hasNext())
        {
            ResourceStream key = (ResourceStream) i.next();
            // The keys are compared as strings, and among k0 to k9 only k0 to k4 sort before "k5".
            // The cursor removes those five.
            if(key.toString().compareTo("k5") < 0)
                i.remove();
        }
        i.delete();
        assertEquals(5, table.size());
        Set expected = new HashSet();
        for(int k = 5; k < 10; k++)
            expected.add("k" + k);
        assertEquals(expected, keys(table));
        assertEquals(5, keys(table).size());
        table.delete();
    }
}
