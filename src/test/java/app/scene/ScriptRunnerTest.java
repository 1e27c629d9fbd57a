/*
 * Runs a Sequence through the ScriptRunner widget that a started handler creates, ticking 10 ms at
 * a time. The handler records the tick at which each node is applied and each trigger's performer
 * is fetched. Items hold text, a node list, alternate text and alternate nodes. The cases check
 * order, speed and skipped nodes, and that pool usage returns to the same level after runs of
 * different lengths.
 */
package app.scene;

import static app.scene.HandlerFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import app.scene.data.Trigger;
import neat.dump.Node;
import neat.system.ObjectPool;

class ScriptRunnerTest
{
    /** The program's handler, noting at which tick it applies a node or runs a trigger. */
    static class Recording extends SceneHandler
    {
        int tick;
        String log = "";
        /**
         * Both overrides log tick:name and then delegate, so the log keeps the calls in order.
         */
        public boolean apply(Node node, boolean immediate) { log += tick + ":" + node.name() + " "; return super.apply(node, immediate); }
        public Performer getPerformer(Trigger trigger) { log += tick + ":" + trigger.name() + " "; return super.getPerformer(trigger); }
    }

    static String node(String name)
    {
        // Each entry is a quoted node text that holds a one-node document named like the entry.
        return "[" + name + "=\"[" + name + "=[class=app.ui.text.model.ObjectNode]]\"]";
    }

    static String trigger(String name)
    {
        // A trigger lasts 30 ms, which is three 10 ms ticks.
        return "[" + name + "=\"[" + name + "=[class=app.scene.data.Trigger][duration=30]]\"]";
    }

    static Recording run(String items) throws Exception
    {
        Recording handler = new Recording();
        handler.reuse();
        start(handler, host(Files.createTempDirectory("script").toFile()),
            "[intro=[class=app.scene.data.Sequence][items=" + items + "]]");
        ScriptRunner runner = (ScriptRunner) find(handler, ScriptRunner.class);
        // Stops once the runner finishes or after 100 ticks, one second of timer time. The
        // assertion below then requires that it finished.
        while(runner.isActive() && handler.tick < 100)
        {
            handler.tick++;
            handler.onTimer(10);
        }
        assertFalse(runner.isActive());
        return handler;
    }

    @Test
    void textPlaysThenTheListAtTheItemsSpeedThenTheTriggers() throws Exception
    {
        Recording handler = run("[one=[class=app.scene.data.Item][text=\"abc\"][listFirst=true][speed=2][nodes=" + node("a") + node("b") + node("c") + "]"
            + "[altText=\"x\"][altNodes=" + trigger("t") + "]]");
        // The text abc plays first, then the list at speed 2 applies a and b on tick 4 and c on
        // tick 5, and trigger t runs on tick 8.
        assertEquals("4:a 4:b 5:c 8:t ", handler.log);
        // The run goes past tick 8 + 3 because t's 30 ms spans three ticks.
        assertTrue(handler.tick > 8 + 3); // the trigger's 30 ms
    }

    @Test
    void triggersComeFirstWithoutListFirstAndOtherNodesAmongThemAreSkipped() throws Exception
    {
        Recording handler = run("[one=[class=app.scene.data.Item][speed=-2][nodes=" + node("a") + node("b") + "]"
            + "[altText=\"x\"][altNodes=" + node("n") + trigger("t") + "]]");
        // Without listFirst the trigger t comes first, and node n among the alternate nodes is
        // never applied. In a log such as 5:t 7:a 9:b, the split puts a's tick at index 2 and b's
        // at index 4, and speed -2 puts them two ticks apart.
        assertTrue(handler.log.matches("\\d+:t \\d+:a \\d+:b "), handler.log);
        String[] ticks = handler.log.split("[: ]");
        assertEquals(2, Integer.parseInt(ticks[4]) - Integer.parseInt(ticks[2]));
    }

    @Test
    void altTextWithoutAltNodesEndsTheItem() throws Exception
    {
        // Alternate text with no alternate nodes ends the item without applying or running
        // anything.
        assertEquals("", run("[one=[class=app.scene.data.Item][altText=\"x\"]]").log);
    }

    @Test
    void aSequenceWithoutItemsFinishesAtOnce() throws Exception
    {
        SceneHandler handler = start(host(Files.createTempDirectory("script").toFile()), "[intro=[class=app.scene.data.Sequence]]");
        assertFalse(((ScriptRunner) find(handler, ScriptRunner.class)).isActive());
    }

    /** Runs the items for at most ticks ticks and deletes the handler; returns how many pooled objects are still taken since the start. */
    static int left(String items, int ticks) throws Exception
    {
        // Pool usage is sampled before the handler starts. The difference after delete is what is
        // still taken.
        int before = ObjectPool.getUsage();
        SceneHandler handler = start(host(Files.createTempDirectory("script").toFile()),
            "[intro=[class=app.scene.data.Sequence][items=" + items + "]]");
        ScriptRunner runner = (ScriptRunner) find(handler, ScriptRunner.class);
        for(int i = 0; i < ticks && runner.isActive(); i++)
            handler.onTimer(10);
        handler.delete();
        return ObjectPool.getUsage() - before;
    }

    @Test
    void triggerListsAndAWaitOnATriggerGiveBackWhatTheyTake() throws Exception
    {
        String items = "[one=[class=app.scene.data.Item][text=\"abc\"][altText=\"x\"][altNodes=" + trigger("t") + "]]"
            + "[two=[class=app.scene.data.Item][altNodes=" + trigger("u") + "]]";
        // The first run is discarded because it creates the classes' pooled constants. Later runs
        // measure only what the loader keeps.
        left(items, 100); // the first run makes the classes' pooled constants
        int loaded = left(items, 0); // what the loader keeps of the sequence
        // Full runs and runs cut short must all leave the same count as a run of zero ticks.
        assertEquals(loaded, left(items, 100));
        assertEquals(loaded, left(items, 7)); // deleted while it waits on t
    }
}
