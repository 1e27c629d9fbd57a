/*
 * Tests a relation index that keeps pairs for two separate sides. A pair is accepted only while
 * both its key and its value are still unused on that side. Refused pairs leave the stored pairs
 * as they were.
 */
package neat.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RelationIndexTest
{
    private static ResourceStream text(String s)
    {
        return ResourceStream.fromString(s);
    }

    @Test
    void pairsAreStoredBothWaysPerSide()
    {
        RelationIndex index = RelationIndex.obtain();
        // Each isFree call stores the pair when it returns true. Here alpha→beta goes only to the
        // first side and gamma→delta only to the second, so each side's lookups see just their own
        // pair.
        assertTrue(index.isFreeFirst(text("alpha"), text("beta")));
        assertTrue(index.isFreeSecond(text("gamma"), text("delta")));

        assertEquals("beta", index.lookupFirst(text("alpha")).toString());
        assertEquals("beta", index.resolveFirst(text("alpha")).toString());
        assertNull(index.lookupFirst(text("gamma")));
        ResourceStream unknown = text("gamma");
        // For an unmapped key, resolveFirst hands back the very instance it was given, while
        // lookupFirst returns null.
        assertSame(unknown, index.resolveFirst(unknown));
        assertEquals("delta", index.resolveSecond(text("gamma")).toString());
        assertNull(index.lookupSecond(text("alpha")));

        // The first call is refused because alpha is already a key. The second is refused because
        // beta is already a value, which shows values are tracked as well as keys.
        assertFalse(index.isFreeFirst(text("alpha"), text("omega")));
        assertFalse(index.isFreeFirst(text("zeta"), text("beta")));
        assertFalse(index.isFreeSecond(text("gamma"), text("omega")));
        // After the refusals the old mappings are unchanged and zeta was never stored.
        assertEquals("beta", index.lookupFirst(text("alpha")).toString());
        assertNull(index.lookupFirst(text("zeta")));
        assertEquals("delta", index.lookupSecond(text("gamma")).toString());
        index.delete();
    }
}
