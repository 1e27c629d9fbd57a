/*
 * Tests ProfileSettings, the widget of a ProfileModel child. Its settings file is p.txt and its
 * defaults are a Settings node named defaults with primaryFilter bingo. The cases cover saving
 * entries and the filter to the storage directory and reading them back, and repeated failing
 * reads leaving no file descriptors open. They also cover a refused registration key and scene
 * requests that change the handler's widgets or throw on an unknown target.
 */
package app.scene;

import static app.scene.HandlerFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import app.scene.model.SceneRequest;
import neat.system.ObjectPool;
import neat.system.WindowHost;
import neat.system.audio.StorageService;

class ProfileSettingsTest
{
    /**
     * settingsFile is resolved in the storage directory. defaultSettings refers by name to a node
     * loaded beforehand.
     */
    static final String PROFILE = "[profile=[class=app.scene.model.ProfileModel][settingsFile=[path=\"p.txt\"]][defaultSettings=[target=\"defaults\"]]]";

    static ProfileSettings profile(SceneHandler handler, WindowHost host, String more)
    {
        // The defaults are loaded before the profile so its defaultSettings target can resolve.
        load("[defaults=[class=app.scene.model.Settings][primaryFilter=\"bingo\"]]");
        start(handler, host, PROFILE + more);
        return (ProfileSettings) find(handler, ProfileSettings.class);
    }

    @Test
    void settingsAreSavedToTheSettingsDirectoryAndLoadedBackFromIt() throws Exception
    {
        File dir = Files.createTempDirectory("profile").toFile();
        WindowHost host = host(dir);
        SceneHandler first = SceneHandler.obtain();
        ProfileSettings profile = profile(first, host, "");
        assertEquals("bingo", profile.getSettings().primaryFilter.toString());
        // Nothing has been written before the first entry is set.
        assertFalse(new File(dir, "p.txt").exists());

        profile.setEntryValue(text("sound"), text("volume"), text("7"));
        assertTrue(new File(dir, "p.txt").exists());
        // The filter is saved to a second file named by SceneHandler.filterKey as three bracketed
        // parts. Here the first is bingo and the other two are empty.
        File filter = new File(dir, SceneHandler.filterKey.toString());
        assertEquals("[bingo][][]", new String(Files.readAllBytes(filter.toPath())));
        first.delete();

        // Rewriting the file with an empty first part and loto in the second shows, on reload,
        // that an empty part keeps the default and a filled one replaces it.
        Files.write(filter.toPath(), "[][loto][]".getBytes()); // the stored filter is read back from its file
        ProfileSettings again = profile(SceneHandler.obtain(), host, "");
        assertEquals("7", again.getEntryValue(text("sound"), text("volume")).toString());
        // An entry that was never set reads null.
        assertNull(again.getEntryValue(text("sound"), text("speed")));
        assertEquals("bingo", again.getSettings().primaryFilter.toString()); // an empty filter part keeps the value
        assertEquals("loto", again.getSettings().secondaryFilter.toString());
    }

    @Test
    void aSettingsFileThatFailsToReadIsClosed() throws Exception
    {
        StorageService storage = (StorageService) host(Files.createTempDirectory("read").toFile()).getService(StorageService.KEY);
        // Counts the process's open descriptors under /proc/self/fd, a Linux path. Twenty failing
        // reads must leave the count unchanged.
        int before = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++)
            assertNull(storage.read(text("/proc/self/mem"))); // opens, then fails at its first byte
        assertEquals(before, new File("/proc/self/fd").list().length);
    }

    @Test
    void theKeyCheckStaysInForceAndRefusesAKey() throws Exception
    {
        ProfileSettings profile = profile(SceneHandler.obtain(), host(Files.createTempDirectory("key").toFile()), "");
        // setCustomRange returns false for this key, no key is stored and the range stays invalid.
        assertFalse(profile.setCustomRange(text("Player"), text("ABCD-EFGH-IJKL")));
        assertNull(profile.getSettings().registrationKey);
        assertFalse(profile.isRangeValid());
    }

    @Test
    void aFinishedRequestClosesTheOtherScenesAndOpensTheNextConfigured() throws Exception
    {
        // The next scene carries a canvas node named tint, and setup is the config the request
        // names.
        load("[next=[class=app.scene.model.SceneInfo][tint=[class=app.ui.text.model.CanvasNode][color=5]]]");
        load("[setup=[class=app.scene.model.SceneConfig]]");
        SceneHandler handler = SceneHandler.obtain();
        ProfileSettings profile = profile(handler, host(Files.createTempDirectory("scene").toFile()),
            "[music=[class=app.widget.config.SoundWidgetConfig]]");
        SceneRequest request = (SceneRequest) load("[go=[class=app.scene.model.SceneRequest][target=\"next\"][closeOthers=true][config=[target=\"setup\"]]]");
        // setScene accepts the request, and its effects are checked after onFinish(0).
        assertTrue(profile.setScene(request));
        profile.onFinish(0);

        SceneView view = (SceneView) find(handler, SceneView.class);
        assertEquals("setup", view.getConfig().name().toString());
        // closeOthers removed the sound widget and the profile itself. The new view is found under
        // key next, and its tint under its own name.
        assertNull(find(handler, app.widget.SoundWidget.class));
        assertNull(find(handler, ProfileSettings.class));
        assertNotNull(handler.getNodeByName(text("tint")));
        assertSame(view, handler.getNodeByKey(text("next")));
    }

    @Test
    void aNewRequestGivesUpTheEarlierOneAndItsReferenceListsTakeNothingFromThePool() throws Exception
    {
        load("[later=[class=app.scene.model.SceneInfo]]");
        SceneHandler handler = SceneHandler.obtain();
        ProfileSettings profile = profile(handler, host(Files.createTempDirectory("refs").toFile()), "");
        SceneRequest plain = (SceneRequest) load("[go=[class=app.scene.model.SceneRequest][target=\"later\"]]");
        SceneRequest listed = (SceneRequest) load("[goListed=[class=app.scene.model.SceneRequest][target=\"later\"][referencePath=\"refs.txt\"][extraReferencePath=\"more.txt\"]]");
        assertTrue(profile.setScene(listed));
        // Pool usage is sampled around each setScene. Replacing the listed request with the plain
        // one takes the same number of pooled objects as replacing the plain one with the listed
        // one, since reference files that do not exist give empty lists.
        int taken = ObjectPool.getUsage();
        assertTrue(profile.setScene(plain));
        taken = ObjectPool.getUsage() - taken;
        int listedTaken = ObjectPool.getUsage();
        assertTrue(profile.setScene(listed)); // lists that are not there are empty
        assertEquals(taken, ObjectPool.getUsage() - listedTaken);

        SceneRequest lost = (SceneRequest) load("[lost=[class=app.scene.model.SceneRequest][target=\"nothing\"]]");
        // A request whose target names no loaded node throws. After onFinish no SceneView is
        // present.
        assertThrows(RuntimeException.class, () -> profile.setScene(lost));
        profile.onFinish(0);
        assertNull(find(handler, SceneView.class));
    }
}
