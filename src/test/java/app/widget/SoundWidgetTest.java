/*
 * Starts a handler from a temporary directory with a config that declares one element "music" of
 * class SoundWidgetConfig, then checks whether its SoundWidget is started and playing.
 */
package app.widget;

import static app.scene.HandlerFixture.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import app.scene.SceneHandler;

class SoundWidgetTest
{
    static SoundWidget sound(String config) throws Exception
    {
        // The element's settings are placed between its class entry and the closing bracket.
        SceneHandler handler = start(host(Files.createTempDirectory("sound").toFile()), "[music=[class=app.widget.config.SoundWidgetConfig]" + config + "]");
        return (SoundWidget) find(handler, SoundWidget.class);
    }

    @Test
    void theElementsSoundLoopsUntilItIsStoppedOrSwitchedOff() throws Exception
    {
        SoundWidget sound = sound("[sound=\"music\"]");
        assertTrue(sound.isSoundPlaying());
        // Switching sound off stops playback but leaves the sound started. Switching it back on
        // plays it again.
        sound.setSoundEnabled(false);
        assertTrue(sound.isSoundStarted());
        assertFalse(sound.isSoundPlaying());
        sound.setSoundEnabled(true);
        assertTrue(sound.isSoundPlaying());
        // stopSound ends playback while sound is still enabled.
        sound.stopSound();
        assertFalse(sound.isSoundPlaying());
    }

    @Test
    void anElementWithoutASoundStartsButPlaysNothing() throws Exception
    {
        // With no sound setting the widget still counts as started but plays nothing.
        SoundWidget sound = sound("");
        assertTrue(sound.isSoundStarted());
        assertFalse(sound.isSoundPlaying());
    }
}
