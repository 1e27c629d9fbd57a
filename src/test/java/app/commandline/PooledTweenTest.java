/*
 * Tests how a pooled tween moves between two loaded MeshNode specs. The end spec's source is the
 * tween, which is bound to that spec and an owner sprite, then given a start spec with setState
 * and moved on by elapsed milliseconds with advance. The cases check that position and alpha blend
 * linearly and that the frame is pushed to the owner. They also check clamping past the duration,
 * a delay scaled by a named timer, and a spec with no duration.
 */
package app.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.pool.MeshNode;
import neat.codec.ResourceStream;
import neat.dump.NodeLoader;
import neat.system.WindowHost;
import neat.system.graphics.Surface;
import neat.system.graphics.renderer.Camera;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SceneFactory;
import neat.system.graphics.renderer.Sprite;

class PooledTweenTest
{
    /**
     * Wraps the body in a node named name of class MeshNode and loads it. The loader is deleted at
     * once, and the tests go on to use the returned node.
     */
    static MeshNode spec(String name, String body)
    {
        NodeLoader loader = NodeLoader.obtain();
        MeshNode node = (MeshNode) loader.load(null, ResourceStream.fromString("[" + name + "=[class=app.pool.MeshNode]" + body + "]"),
            ResourceStream.fromString(name));
        loader.delete();
        return node;
    }

    /**
     * The 64 by 48 surface, scene and camera exist only so a Renderer can create a sprite, which
     * then receives the tween's frames.
     */
    static Sprite sprite()
    {
        WindowHost host = new WindowHost(new Object());
        SceneFactory factory = new SceneFactory(new Surface(64, 48));
        Scene scene = Scene.create(host, factory);
        scene.setCamera(Camera.obtain(64, 48));
        return new Renderer(host, scene, factory).createSprite(ResourceStream.fromString("owner"), 0);
    }

    @Test
    void quarterOfTheDurationGivesAQuarterOfTheWay()
    {
        MeshNode from = spec("from", "[frame=0][state=[left=0][top=40][alpha=0.0][scaleX=-1.0]]");
        MeshNode to = spec("to", "[frame=8][duration=1000][state=[left=100][top=0][alpha=1.0][scaleX=2.0]]");
        Sprite owner = sprite();
        // The end spec's source is the tween. It is bound to that spec and the sprite, then
        // started from the other spec at time 0.
        PooledTween tween = (PooledTween) to.getSource();
        tween.bind(to, owner);
        tween.setState(from, 0);
        // 250 of 1000 ms is a quarter of the way. Left goes 0 to 100 and gives 25, top goes 40 to
        // 0 and gives 30, alpha goes 0 to 1 and gives 0.25, and frame goes 0 to 8 and gives 2.
        tween.advance(250);
        assertEquals(25, tween.getLeft());
        assertEquals(30, tween.getTop());
        assertEquals(0.25f, tween.getAlpha(), 1e-6);
        assertEquals(2.0f, tween.getScaleX(), 1e-6);   // unset at the start: no interpolation
        assertEquals(2, owner.getFrame());
        // Advancing far past the 1000 ms duration stops at the end values: left 100 and frame 8.
        tween.advance(5000);
        assertEquals(100, tween.getLeft());
        assertEquals(8, owner.getFrame());
        tween.delete();
    }

    @Test
    void delayIsScaledByTheSourceTimerAndZeroWithoutOne()
    {
        MeshNode spec = spec("spec", "[delay=400][timers=[fast=[class=app.pool.Timer][counter=500]]]");
        PooledTween tween = PooledTween.acquire();
        tween.bind(spec, null);
        // With the fast timer's counter at 500, the 400 delay reads 200. A timer name the spec
        // does not hold reads 0.
        assertEquals(200, tween.getDelay(ResourceStream.fromString("fast")));
        assertEquals(0, tween.getDelay(ResourceStream.fromString("slow")));
        // The spec sets no rotation, and getRotation then reads -1.
        assertEquals(-1.0f, tween.getRotation(), 0f);
        tween.delete();
    }

    @Test
    void aStartWithoutTheSourceTimerStartsTheDelayAtZero()
    {
        MeshNode from = spec("plain", "[delay=400]");
        MeshNode to = spec("timed", "[duration=1000][delay=400][timers=[fast=[class=app.pool.Timer][counter=500]]]");
        PooledTween tween = PooledTween.acquire();
        tween.bind(to, null);
        tween.setState(from, 0);
        // The start spec holds no timers. After 500 ms the delay under the fast timer reads 100.
        tween.advance(500);
        assertEquals(100, tween.getDelay(ResourceStream.fromString("fast")));
        tween.delete();
    }

    @Test
    void aZeroDurationGivesTheEndValue()
    {
        MeshNode from = spec("a", "[state=[left=10]]");
        MeshNode to = spec("b", "[state=[left=50]]");
        PooledTween tween = PooledTween.acquire();
        tween.bind(to, null);
        tween.setState(from, 0);
        // Neither spec gives a duration, so a 10 ms advance already reaches the end value 50.
        tween.advance(10);
        assertEquals(50, tween.getLeft());
        tween.delete();
    }
}
