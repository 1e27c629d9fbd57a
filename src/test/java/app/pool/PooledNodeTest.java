/*
 * Checks the pool contract of several node types. obtain hands out an object with its defaults
 * reset, and delete returns it, so the next obtain gives the same instance back. Deleting a node
 * also deletes and clears the streams and nodes it holds. A deleted ResourceStream shows up as a
 * toString that returns null.
 */
package app.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import neat.codec.ResourceStream;
import neat.dump.SceneNode;

class PooledNodeTest
{
    @Test
    void obtainGivesResetNodesAndRecycleDeletesWhatTheyOwn()
    {
        Timer timer = Timer.obtain();
        assertEquals(1000, timer.counter);
        // The counter is changed to 5 before deleting, so the second obtain shows it reset to 1000
        // and not kept.
        timer.counter = 5;
        timer.delete();
        assertSame(timer, Timer.obtain());
        assertEquals(1000, timer.counter);
        timer.delete();

        Stroke stroke = Stroke.obtain();
        assertEquals(-1, stroke.startFrame);
        assertEquals(-1, stroke.endFrame);
        stroke.delete();

        StyleSet style = StyleSet.obtain();
        assertEquals(1f, style.scaleX);
        assertEquals(1f, style.scaleY);
        ShadowFrame frame = ShadowFrame.obtain();
        ResourceStream link = ResourceStream.fromString("left");
        SceneNode top = SceneNode.obtain();
        frame.leftLink = link;
        frame.topHandle = top;
        style.layout = frame;
        // Deleting the style cascades. Its layout frame is deleted and cleared, and so are the
        // frame's link and handle.
        style.delete();
        assertNull(style.layout);
        assertNull(frame.leftLink);
        assertNull(frame.topHandle);
        assertNull(link.toString());
        // Each obtain here returns the instance deleted just before it.
        assertSame(frame, ShadowFrame.obtain());
        assertSame(top, SceneNode.obtain());
        assertSame(style, StyleSet.obtain());
    }

    @Test
    void recycleDeletesEveryLinkAndTheCursorIcon()
    {
        ResourceStream[] links = new ResourceStream[8];
        for (int i = 0; i < links.length; i++)
            links[i] = ResourceStream.fromString("link" + i);
        PooledLayout pooled = PooledLayout.obtain();
        pooled.stream6 = links[0];
        pooled.stream24 = links[1];
        pooled.stream63 = links[2];
        ShadowLayout shadow = ShadowLayout.obtain();
        shadow.firstLink = links[3];
        shadow.secondLink = links[4];
        shadow.sixteenthLink = links[5];
        shadow.seventeenthLink = links[6];
        shadow.eighteenthLink = links[7];
        StyleSet style = StyleSet.obtain();
        SceneNode icon = SceneNode.obtain();
        style.cursorIcon = icon;

        // Each owner deletes all the links it holds. The message on each assertion names the link
        // that survived.
        pooled.delete();
        shadow.delete();
        style.delete();
        for (int i = 0; i < links.length; i++)
            assertNull(links[i].toString(), "link" + i);
        assertNull(pooled.stream6);
        assertNull(shadow.eighteenthLink);
        assertNull(style.cursorIcon);
        // The cursor icon went back to the pool, so the next obtain returns it.
        assertSame(icon, SceneNode.obtain());
    }
}
