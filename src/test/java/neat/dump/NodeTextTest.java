/*
 * Round-trips object trees through ObjectDumper and NodeLoader. Each tree is dumped to text, read
 * back, compared field by field and dumped again, which must give identical text. Further tests
 * check how many pool objects a name mapper costs, that indexed children keep their order, names
 * and classes, that malformed text throws, and that a SceneNode resolves by name to a fresh copy
 * of a loaded node.
 */
package neat.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.pool.ShadowFrame;
import app.pool.StyleSet;
import app.pool.Timer;
import neat.codec.NameMapper;
import neat.codec.RelationIndex;
import neat.codec.ResourceStream;
import neat.system.ObjectPool;

class NodeTextTest
{
    private static ResourceStream text(String s)
    {
        return ResourceStream.fromString(s);
    }

    /**
     * Serializes the node under the given name, turns the result into a String and hands the
     * dumper back.
     */
    private static String dump(Node node, String name)
    {
        ObjectDumper dumper = ObjectDumper.get();
        String s = dumper.serialize(node, text(name)).toString();
        dumper.delete();
        return s;
    }

    /**
     * Parses the text under the source name "test". The finally block deletes the loader even when
     * parsing throws, which the malformed-text cases rely on.
     */
    private static Node load(String source)
    {
        NodeLoader loader = NodeLoader.obtain();
        try
        {
            return loader.load(null, text(source), text("test"));
        }
        finally
        {
            loader.delete();
        }
    }

    /**
     * Builds a StyleSet with a nested ShadowFrame and SceneNode. rowSpan is left unset, so reading
     * it back checks that its default of -1 survives the round trip.
     */
    private static StyleSet style()
    {
        StyleSet style = StyleSet.obtain();
        style.width = 320;
        style.opacity = 0.5f;
        style.title = text("Bingo night");
        style.layout = ShadowFrame.obtain();
        style.layout.leftLink = text("left");
        style.layout.topHandle = SceneNode.obtain();
        style.layout.topHandle.target = text("menu");
        style.layout.topHandle.index = 2;
        return style;
    }

    @Test
    void whatTheDumperWritesTheLoaderReadsBack()
    {
        StyleSet style = style();
        String written = dump(style, "style");
        // The dump begins with a "[name=" line and then a class line. Strings are written quoted
        // and ints bare.
        assertTrue(written.startsWith("[style=\n[class=app.pool.StyleSet]\n"));
        assertTrue(written.contains("[title=\"Bingo night\"]"));
        assertTrue(written.contains("[width=320]"));

        StyleSet read = (StyleSet) load(written);
        assertEquals(320, read.width);
        assertEquals(0.5f, read.opacity);
        assertEquals(-1, read.rowSpan);
        assertEquals("Bingo night", read.title.toString());
        assertEquals("left", read.layout.leftLink.toString());
        assertEquals("menu", read.layout.topHandle.target.toString());
        assertEquals(2, read.layout.topHandle.index);
        // Re-dumping the read tree gives the same text, so nothing was lost, added or reordered.
        assertEquals(written, dump(read, "style"));
        read.delete();
        style.delete();
    }

    @Test
    void aNameMapperTakesNoMoreFromThePoolsThanNone()
    {
        StyleSet style = style();
        ObjectDumper plain = ObjectDumper.get();
        ObjectDumper mapped = ObjectDumper.get();
        mapped.setNameMapper(new NameMapper() {
            public ResourceStream mapClassName(ResourceStream className) { return null; }
            public RelationIndex memberNames(ResourceStream className) { return null; }
        });
        int used = ObjectPool.getUsage();
        // The plain dumper's result is deleted before measuring, but the mapped result is kept.
        // That kept stream is the one extra pooled object.
        plain.serialize(style, text("style")).delete();
        int plainUse = ObjectPool.getUsage() - used;
        used = ObjectPool.getUsage();
        ResourceStream written = mapped.serialize(style, text("style"));
        // Both mapper methods return null, so the output must match a plain dump and the mapper
        // itself may take nothing from the pools.
        assertEquals(plainUse + 1, ObjectPool.getUsage() - used);
        assertEquals(dump(style, "style"), written.toString());
        mapped.delete();
        plain.delete();
        style.delete();
    }

    @Test
    void indexedChildrenKeepTheirClassesNamesAndOrder()
    {
        IndexedNode list = IndexedNode.obtain();
        Timer timer = Timer.obtain();
        timer.counter = 7;
        // The first child has no name and the second is named caption. That is why childName(1) is
        // the one checked.
        list.add(null, timer);
        list.add(text("caption"), text("hello"));
        String written = dump(list, "list");

        IndexedNode read = (IndexedNode) load(written);
        assertEquals(written, dump(read, "list"));
        neat.codec.Cursor children = read.cursor();
        assertEquals(7, ((Timer) children.next()).counter);
        assertEquals("hello", children.next().toString());
        assertEquals("caption", read.childName(1).toString());
        children.delete();
        read.delete();
        list.delete();
    }

    @Test
    void malformedTextIsRefused()
    {
        String written = dump(style(), "style");
        // Five refusals: the text cut short by three characters, a non-numeric int, an unknown
        // field name, an unknown class, and one surplus closing bracket.
        assertThrows(RuntimeException.class, () -> load(written.substring(0, written.length() - 3)));
        assertThrows(RuntimeException.class, () -> load(written.replace("[width=320]", "[width=wide]")));
        assertThrows(RuntimeException.class, () -> load(written.replace("[width=", "[depth=")));
        assertThrows(RuntimeException.class, () -> load(written.replace("app.pool.StyleSet", "app.pool.Missing")));
        assertThrows(RuntimeException.class, () -> load(written + "]"));
    }

    @Test
    void sceneNodeResolvesToACopyOfTheNodeItNames()
    {
        // The root is loaded from text dumped under the name styles, which is the name the
        // SceneNode target refers to.
        Node root = load(dump(style(), "styles"));
        SceneNode ref = SceneNode.obtain();
        ref.target = text("styles");
        Node copy = ref.resolve();
        // Each resolve builds a new node rather than returning the root. A second resolve still
        // works after the first copy is deleted, and once the root is deleted resolve gives null.
        assertNotSame(root, copy);
        assertEquals(dump(root, "styles"), dump(copy, "styles"));
        copy.delete();
        assertEquals(320, ((StyleSet) ref.resolve()).width);
        root.delete();
        assertNull(ref.resolve());
        ref.delete();
    }
}
