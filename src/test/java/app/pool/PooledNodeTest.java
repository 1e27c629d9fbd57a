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
        ShadowFrame frame = ShadowFrame.obtain();
        ResourceStream link = ResourceStream.fromString("left");
        SceneNode top = SceneNode.obtain();
        frame.leftLink = link;
        frame.topHandle = top;
        style.layout = frame;
        style.delete();
        assertNull(style.layout);
        assertNull(frame.leftLink);
        assertNull(frame.topHandle);
        assertNull(link.toString());
        assertSame(frame, ShadowFrame.obtain());
        assertSame(top, SceneNode.obtain());
        assertSame(style, StyleSet.obtain());
    }
}
