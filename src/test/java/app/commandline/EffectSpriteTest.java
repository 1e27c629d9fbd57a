/*
 * Drives EffectSprite through its timed phases of fade in, active, fade out and unload, with an
 * optional sound faded alongside. Each test opens an effect on a new handler from a PooledMetrics
 * node and an EffectInfo named fx whose durations come from the test. It then advances the effect
 * with update in milliseconds. The sprite's fade is read by reflection, and the sound through the
 * screen's player for the sound's name. Taps sent with handleTap end an effect only once its
 * minimum active time has passed, and never for an endless one.
 */
package app.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import app.pool.PooledMetrics;
import app.scene.Cursor;
import app.scene.SceneHandler;
import neat.codec.ResourceStream;
import neat.dump.SceneNode;
import neat.system.graphics.renderer.Sprite;

class EffectSpriteTest
{
    static EffectSprite effect(SceneHandler handler, String info)
    {
        ActionWidgetTest.load("glow", "[class=app.ui.text.model.CanvasNode][viewWidth=40][viewHeight=20]");
        // The info string is appended as further fields of the fx node, so each test sets its own
        // durations and sound.
        ActionWidgetTest.load("fx", "[class=app.commandline.pool.EffectInfo]" + info);
        PooledMetrics data = (PooledMetrics) ActionWidgetTest.load("metrics", "[class=app.pool.PooledMetrics]"
            + "[node1=[target=\"glow\"]][value1=10][value2=20][node4=[target=\"glow\"]][value6=100][value7=100][value8=200]");
        EffectSprite effect = handler.getScreen().openEffect(handler, data);
        SceneNode ref = SceneNode.obtain();
        ref.target = ResourceStream.fromString("fx");
        effect.load(ref);
        // The reference is released once load has used it.
        ref.delete();
        return effect;
    }

    static float fade(EffectSprite effect) throws Exception
    {
        // The base sprite is private, so its fade is read by reflection.
        Field base = EffectSprite.class.getDeclaredField("baseSprite");
        base.setAccessible(true);
        return ((Sprite) base.get(effect)).getFade();
    }

    @Test
    void fadesInStaysActiveFadesOutAndResets() throws Exception
    {
        SceneHandler handler = ActionWidgetTest.handler();
        EffectSprite effect = effect(handler, "[fadeInDuration=100][activeDuration=200][fadeOutDuration=100]"
            + "[sound=\"chime\"][soundFadeIn=100][soundFadeOut=100]");
        Cursor player = handler.getScreen().getPlayer(ResourceStream.fromString("chime"));
        effect.update(50);
        // Halfway through the 100 ms fade-in the fade is 0.5, and the effect is not yet active.
        assertEquals(0.5f, fade(effect), 1e-6);
        assertFalse(effect.isActive());
        effect.update(50);
        // At 100 ms the effect turns active and the sound plays at half volume, reaching full
        // volume 50 ms later.
        assertTrue(effect.isActive());
        assertTrue(player.isPlaying());
        assertEquals(0.5f, player.getVolume(), 1e-6);
        effect.update(50);
        assertEquals(1.0f, player.getVolume(), 1e-6);
        // The active phase lasts 200 ms from 100 ms, so the effect is still active at 290 ms but
        // not at 300 ms.
        effect.update(140);
        assertTrue(effect.isActive());
        effect.update(10);
        assertFalse(effect.isActive());
        effect.update(50);
        // Halfway through the 100 ms fade-out the fade is 0.5 and the sound is lower but still
        // playing. At the end of the fade-out the effect unloads and the sound stops.
        assertEquals(0.5f, fade(effect), 1e-6);
        assertTrue(player.getVolume() < 0.6f);
        assertTrue(player.isPlaying());
        effect.update(50);
        assertFalse(effect.isLoaded());
        assertFalse(player.isPlaying());
    }

    @Test
    void anEndlessEffectThatFadesOutOnCompleteFadesOutWhenItsSweepEnds() throws Exception
    {
        SceneHandler handler = ActionWidgetTest.handler();
        // activeDuration -1 sets no time limit on the active phase. fadeOutOnComplete starts the
        // fade-out when the sweep ends, which here has happened within 200 ms.
        EffectSprite effect = effect(handler, "[fadeInDuration=0][activeDuration=-1][fadeOutDuration=100][fadeOutOnComplete=true]"
            + "[sound=\"hum\"][soundFadeIn=0][soundFadeOut=100]");
        Cursor player = handler.getScreen().getPlayer(ResourceStream.fromString("hum"));
        effect.update(1);
        assertTrue(effect.isActive());
        effect.update(200);
        assertFalse(effect.isActive());
        effect.update(50);
        // Fade and volume both stand at 0.5 halfway through the 100 ms fade-out.
        assertEquals(0.5f, fade(effect), 1e-6);
        assertEquals(0.5f, player.getVolume(), 1e-6);
        effect.update(50);
        assertFalse(effect.isLoaded());
        assertFalse(player.isPlaying());
    }

    @Test
    void aTapEndsATimedEffectAfterItsMinimumButNotAnEndlessOne() throws Exception
    {
        SceneHandler handler = ActionWidgetTest.handler();
        EffectSprite timed = effect(handler, "[fadeInDuration=0][activeDuration=1000][minActiveTime=100]");
        timed.update(1);
        // A tap 1 ms in falls below the 100 ms minimum and is ignored. After 101 ms a tap ends the
        // effect.
        timed.handleTap(null);
        assertTrue(timed.isActive());
        timed.update(100);
        timed.handleTap(null);
        assertFalse(timed.isActive());
        EffectSprite endless = effect(handler, "[fadeInDuration=0][activeDuration=-1]");
        endless.update(1);
        endless.update(100000);
        // An effect with activeDuration -1 stays active after a tap, even 100001 ms in.
        endless.handleTap(null);
        assertTrue(endless.isActive());
    }
}
