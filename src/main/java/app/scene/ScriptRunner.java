/*
 * Runs the items of a Sequence one at a time through a state machine. For each item it plays the
 * item's text through the scene's AudioEngine, applies a parsed list of nodes to the scene a few
 * per tick, and plays the item's alternate text. It then walks the alternate nodes, activating a
 * performer for each Trigger and waiting until that performer is no longer active. setState does
 * each state's entry work and may chain straight into later states, while runState, driven by step
 * on every tick, polls audio and performers to advance. The current item's listFirst flag decides
 * whether the node list runs right after the main text or after the alternate phase, and start
 * must be called before stepping does anything.
 */
package app.scene;

import neat.codec.Primitives;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.codec.Cursor;
import neat.codec.dump.Dumper;
import neat.dump.Node;
import neat.system.ObjectPool;
import neat.system.audio.AudioEngine;
import app.core.Tickable;
import engine.scene.base.RecyclableBase;
import app.scene.data.Item;
import app.scene.data.Sequence;
import app.scene.data.Trigger;

public class ScriptRunner extends Widget implements Tickable {
    public static final boolean DEBUG = false;
    
    /**
     * Both setState and runState return at once in this state; reuse puts the runner here, and
     * start only leaves from here.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FETCH = 1; // Fetch next item
    
    /**
     * Values are ordered so that canContinue can treat every state from STATE_READ_ALT upward,
     * STATE_FINISHED included, as past the main text and list.
     */
    private static final int STATE_READ_TEXT = 10;
    private static final int STATE_READ_LIST = 20;
    private static final int STATE_READ_ALT = 30;
    private static final int STATE_READ_ALT_LIST = 31;
    private static final int STATE_FETCH_ALT = 32;
    private static final int STATE_ALT_STEP = 33;
    private static final int STATE_ALT_WAIT = 34;
    private static final int STATE_ALT_DONE = 35;
    
    private static final int STATE_FINISHED = 40; // All items done
    
    /**
     * Shared pool created in the static initializer; obtain and delete both go through it.
     */
    private static ObjectPool pool;
    
    /**
     * Index of the next item to fetch; it is incremented at fetch time, so while item 0 is running
     * it already holds 1.
     */
    private int itemIndex;
    private Item current = null;
    private int state;
    /**
     * Holds the Nodes parsed from the current list and is consumed by poll; it is cleared and
     * reused rather than recreated between lists.
     */
    private ReferenceTracker tracker = null;
    private boolean finished;
    /**
     * Created fresh on entering STATE_FETCH_ALT, handed to audio.collect in STATE_ALT_DONE, then
     * cleared and deleted.
     */
    private ReferenceTracker altPending = null;
    /**
     * Key of the performer waited on in STATE_ALT_WAIT; the runner deletes it before replacing it
     * and once the wait ends.
     */
    private ResourceStream altKey = null;
    
    /**
     * Tick countdown used only when the item's speed is negative.
     */
    private int repeatCount;
    
    
    private long startTime;
    private long lastTime;
    private long deadline;
    
    private static Class jClass;
    private static String[] strings;
    
    public ScriptRunner() {
        super();
    }
    
    /**
     * Entry actions for each state; the early return on an unchanged state keeps entry work from
     * running twice. Empty phases chain recursively, so an item with no text and listFirst true
     * goes FETCH, READ_TEXT, READ_LIST within one call.
     */
    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        if (state == STATE_IDLE) {
            return;
        }

        AudioEngine audio = (AudioEngine) scene.getService(AudioEngine.SERVICE_KEY);
        switch (state) {
            case STATE_FETCH:
                {
                    // The data is cast without a check; readAttributes rejects any definition that
                    // is not a Sequence.
                    Sequence sequence = (Sequence) getData();
                    if (sequence.items == null) {
                        setState(STATE_FINISHED);
                        return;
                    }
                    
                    // When every item is used up the runner finishes; FINISHED only re-enters
                    // FETCH while itemIndex is below the size, so this does not loop.
                    if (itemIndex >= sequence.items.size()) {
                        setState(STATE_FINISHED);
                        return;
                    }
                    current = (Item) sequence.items.elementAt(itemIndex);
                    itemIndex++;
                    // itemIndex is already advanced here, so a later re-entry from STATE_FINISHED
                    // picks the following item.
                    setState(STATE_READ_TEXT);
                    return;
                }
                
            case STATE_READ_TEXT:
                {
                    if (current.text == null) {
                        if (current.listFirst) {
                            setState(STATE_READ_LIST);
                        } else {
                            setState(STATE_READ_ALT);
                        }
                        return;
                    }
                    // The text becomes a stream and plays once without looping; the stream is
                    // deleted right after play, and runState polls isPlaying to see playback end.
                    ResourceStream  stream = Primitives.toStream(current.text, scene.getContext());
                    audio.play(stream, false);
                    stream.delete();
                    return;
                }
                
            case STATE_READ_LIST:
                {
                    // Without a node list: with listFirst true the alternate phase still follows,
                    // otherwise the list was the last phase, so the item finishes.
                    if (current.nodes == null) {
                        if (current.listFirst) {
                            setState(STATE_READ_ALT);
                        } else {
                            setState(STATE_FINISHED);
                        }
                        return;
                    }
                    Cursor cursor;
                    if (tracker != null) {
                        tracker.clear();
                    } else {
                        tracker = ReferenceTracker.obtain();
                    }
                    Dumper dumper = Dumper.obtain();
                    dumper.setContext(scene.getContext());
                    cursor = current.nodes.cursor();
                    // Each stream in the list is parsed by the Dumper, and the resulting nodes are
                    // copied into tracker in order. Null parse results are skipped, and each
                    // temporary tracker and cursor is deleted.
                    while (cursor.hasNext()) {
                        ResourceStream  stream = (ResourceStream) cursor.next();
                        ReferenceTracker parsed = dumper.parse((AudioEngine) scene.getService(AudioEngine.SERVICE_KEY), scene.getContext(), stream);
                        if (parsed != null) {
                            neat.codec.Cursor parsedCursor = parsed.cursor();
                            while (parsedCursor.hasNext()) {
                                tracker.add(parsedCursor.next());
                            }
                            parsedCursor.delete();
                            parsed.delete();
                        }
                    }
                    cursor.delete();
                    dumper.delete();
                    // Starting at 0 means a negative speed applies its first node on the first
                    // tick: the decrement gives -1, which is not above 0, so the count reloads.
                    repeatCount = 0;
                }
                return;
                
            case STATE_READ_ALT:
                {
                    if (current.altText == null) {
                        setState(STATE_READ_ALT_LIST);
                        return;
                    }
                    ResourceStream  stream = Primitives.toStream(current.altText, scene.getContext());
                    audio.play(stream, false);
                    stream.delete();
                    return;
                }
            case STATE_READ_ALT_LIST:
                {
                    Cursor cursor;
                    // With no alternate nodes, parsing is skipped and the runner goes to
                    // STATE_FETCH_ALT, leaving tracker as it was.
                    if (current.altNodes == null) {
                        setState(STATE_FETCH_ALT);
                        return;
                    }
                    // The alternate nodes replace whatever remains of the main list in the same
                    // tracker.
                    if (tracker != null) {
                        tracker.clear();
                    } else {
                        tracker = ReferenceTracker.obtain();
                    }
                    Dumper dumper = Dumper.obtain();
                    dumper.setContext(scene.getContext());
                    cursor = current.altNodes.cursor();
                    while (cursor.hasNext()) {
                        ResourceStream  stream = (ResourceStream) cursor.next();
                        ReferenceTracker parsed = dumper.parse((AudioEngine) scene.getService(AudioEngine.SERVICE_KEY), scene.getContext(), stream);
                        if (parsed != null) {
                            neat.codec.Cursor parsedCursor = parsed.cursor();
                            while (parsedCursor.hasNext()) {
                                tracker.add(parsedCursor.next());
                            }
                            parsedCursor.delete();
                            parsed.delete();
                        }
                    }
                    cursor.delete();
                    dumper.delete();
                }
                return;
                
            case STATE_FETCH_ALT:
                // Any earlier pending tracker is released first so each alternate phase collects
                // into a fresh one.
                if (altPending != null) {
                    altPending.clear();
                    altPending.delete();
                    altPending = null;
                }
                altPending = ReferenceTracker.obtain();
                return;
                
            case STATE_ALT_DONE:
                // With no alternate text, the pending tracker is discarded and the item moves on.
                // The order is text, alternate, list for listFirst false, and text, list,
                // alternate for listFirst true.
                if (current.altText == null) {
                    if (altPending != null) {
                        altPending.clear();
                        altPending.delete();
                        altPending = null;
                    }
                    if (current.listFirst) {
                        setState(STATE_FINISHED);
                    } else {
                        setState(STATE_READ_LIST);
                    }
                    return;
                }
                // If nothing was gathered, collect is skipped; otherwise the state holds so that
                // the next tick runs collect in runState.
                if (altPending.isEmpty()) {
                    // Nothing pending, so continue
                    if (current.listFirst) {
                        setState(STATE_FINISHED);
                    } else {
                        setState(STATE_READ_LIST);
                    }
                    return;
                }
                return;
                
            case STATE_FINISHED:
                {
                    // current is cleared before looking for more items; if none remain the runner
                    // stays FINISHED, and isActive reports false.
                    current = null;
                    Sequence sequence = (Sequence) getData();
                    if (sequence.items == null) {
                        break;
                    }
                    if (itemIndex < sequence.items.size()) {
                        setState(STATE_FETCH);
                        return;
                    }
                }
                break;
                
        }
    }
    
    /**
     * Per-tick handler that polls whatever the current state waits on and calls setState to
     * advance.
     */
    private void runState(int elapsed) {
        if (state == STATE_IDLE) {
            return;
        }

        AudioEngine audio = (AudioEngine) scene.getService(AudioEngine.SERVICE_KEY);
        switch (state) {
            case STATE_READ_TEXT:
                // The engine is updated before it is queried; a playback error during the main
                // text stops the run with a RuntimeException carrying strings[0].
                audio.update();
                if (audio.hasError()) {
                    throw new RuntimeException(strings[0]);
                }
                if (!audio.isPlaying()) {
                    // Playback finished
                    if (current.listFirst) {
                        setState(STATE_READ_LIST);
                    } else {
                        setState(STATE_READ_ALT);
                    }
                    break;
                }
                break;
                
            case STATE_READ_LIST:
                if (tracker == null) {
                    // No node list
                    if (current.listFirst) {
                        setState(STATE_READ_ALT);
                    } else {
                        setState(STATE_FINISHED);
                    }
                    return;
                }
                
                int count;
                // A positive speed applies that many nodes per tick. A speed of -3 reloads
                // repeatCount to 3 and applies one node; the next two ticks leave 2 and 1 and
                // return, and the fourth reaches 0 and applies again, so one node lands every
                // three ticks.
                if (current.speed < 0) {
                    repeatCount--;
                    if (repeatCount > 0) {
                        break;
                    }
                    repeatCount = -current.speed;
                    count = 1;
                } else {
                    count = current.speed;
                }
                
                for (int i = 0; i < count; i++) {
                    // Emptiness is checked before each poll, so a list that runs out partway
                    // through a batch moves to the next phase at once.
                    if (tracker.isEmpty()) {
                        // List exhausted, so finish
                        if (current.listFirst) {
                            setState(STATE_READ_ALT);
                        } else {
                            setState(STATE_FINISHED);
                        }
                        
                        return;
                    }
                    Node node = (Node) tracker.poll();
                    scene.apply(node, false);
                }
                break;
                
            case STATE_READ_ALT:
                audio.update();
                // Unlike the main text, an error here does not throw: an error or the end of
                // playback both move on to the alternate list.
                if (!audio.hasError() && audio.isPlaying()) {
                    break;
                }
                setState(STATE_READ_ALT_LIST);
                return;
                
            case STATE_READ_ALT_LIST:
                // READ_ALT_LIST does no waiting of its own; the tick after its entry work moves to
                // STATE_FETCH_ALT.
                setState(STATE_FETCH_ALT);
                break;
                
            // Each tick polls one node. Nodes that are not Triggers, and Triggers with no
            // performer, are dropped one per tick, and performers already finished are removed
            // from the scene.
            case STATE_FETCH_ALT:
            case STATE_ALT_STEP:
                {
                    Performer performer;
                    if (tracker == null) {
                        // No node list
                        setState(STATE_ALT_DONE);
                        return;
                    }
                    if (tracker.isEmpty()) {
                        setState(STATE_ALT_DONE);
                        return;
                    }
                    Node node = (Node) tracker.poll();
                    if (!(node instanceof Trigger)) {
                        break;
                    }
                    Trigger trigger = (Trigger) node;
                    performer = scene.getPerformer(trigger);
                    if (performer == null) {
                        break;
                    }
                    
                    if (performer.isFinished()) {
                        // Trigger has finished
                        scene.removePerformer(performer);
                        break;
                    }
                    performer.activate(false);
                    // The key of the previous wait is released before the new performer's key is
                    // stored.
                    if (altKey != null) {
                        altKey.delete();
                    }
                    altKey = performer.getDefinition().getKey();
                    setState(STATE_ALT_WAIT);
                    
                }
                return;
                
            case STATE_ALT_WAIT:
                if (altKey == null) {
                    // No key to wait on
                    setState(STATE_ALT_STEP);
                    return;
                }
                // The performer is looked up by key on every tick; if it can no longer be found,
                // the runner goes back to stepping through nodes.
                Performer performer = scene.findPerformer(altKey);
                if (performer == null) {
                    setState(STATE_ALT_STEP);
                    return;
                }
                if (performer.isActive()) {
                    break;
                }
                
                // Trigger has finished
                scene.removePerformer(performer);
                altKey.delete();
                altKey = null;
                setState(STATE_ALT_STEP);
                return;
                
            case STATE_ALT_DONE:
                // Reached only with alternate text set and a non-empty pending tracker, since
                // setState moves on in the other cases. The pending tracker is collected with the
                // alternate text and then released.
                audio.collect(current.altText, altPending);
                altPending.clear();
                altPending.delete();
                altPending = null;
                if (current.listFirst) {
                    setState(STATE_FINISHED);
                } else {
                    setState(STATE_READ_LIST);
                }
                break;
        }
    }

    
    /**
     * Start the sequence
     */
    
    public void start() {
        // Calling start again on a running or finished runner has no effect; only reuse returns it
        // to idle.
        if (state == STATE_IDLE) {
            setState(STATE_FETCH);
        }
    }
    
    /**
     * Is this runner still running?
     * 
     * @return true while it is running, false if it is idle or has finished
     */
    
    public boolean isActive() {
        if (state == STATE_IDLE || state == STATE_FINISHED) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Also false while an item with listFirst false is in its closing node-list phase.
     */
    public boolean isReady() {
        if (state == STATE_IDLE || state == STATE_FINISHED) {
            return false;
        }
        if (!current.listFirst && state == STATE_READ_LIST) {
            return false;
        }
        return true;
    }
    
    /**
     * False once an item with listFirst true has entered any state from STATE_READ_ALT upward.
     */
    public boolean canContinue() {
        if (state == STATE_IDLE || state == STATE_FINISHED) {
            return false;
        }
        if (current.listFirst && state >= STATE_READ_ALT) {
            return false;
        }
        return true;
    }
    
    public void flush() {
        AudioEngine audio = (AudioEngine) scene.getService(AudioEngine.SERVICE_KEY);
        audio.flush();
    }
    
    /**
     * Checks that the definition is a sequence
     */
    
    protected void readAttributes(RecyclableBase node) {
        // The superclass reads the attributes first, then anything but a Sequence is refused with
        // strings[1] followed by the node.
        super.readAttributes(node);
        if (!(node instanceof Sequence)) {
            throw new RuntimeException(new StringBuffer(strings[1]).append(node).toString());
        }
    }
    
    
    /**
     * Does nothing here.
     */
    
    public void onFinish() {
    }
    
    
    /**
     * Step the runner.
     * 
     * @param elapsed the time since the last step, passed on to the state handler
     */
    
    public void step(int elapsed) {
        runState(elapsed);
    }
    
    /**
     * Taken from the shared pool; delete returns the instance to the same pool.
     */
    public static ScriptRunner obtain() {
        return (ScriptRunner) pool.obtain();
    }
    
    
    public void delete() {
        pool.release(this);
    }
    
    /**
     * Resets the position and state by direct assignment rather than through setState, so no entry
     * actions run; trackers are left to recycle.
     */
    public void reuse() {
        super.reuse();
        itemIndex = 0;
        state = STATE_IDLE;
        finished = false;
    }
    
    
    /**
     * Releases every helper the runner owns before the superclass recycles, so a pooled instance
     * does not keep them across uses.
     */
    public void recycle() {
        current = null;
        
        if (tracker != null) {
            tracker.clear();
            tracker.delete();
            tracker = null;
        }
        if (altPending != null) {
            altPending.delete();
            altPending = null;
        }
        if (altKey != null) {
            altKey.delete();
            altKey = null;
        }
        super.recycle();
    }
    
    static {
        // Strings are XOR-masked with a repeating five-value key
        String[] encoded = { "", "", "" };
        String strs[] = new String[3];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key is chosen by i % 5, so position 5 uses the same value as position 0.
                switch (i % 5) {
                    case 0:
                        key = 51;
                        break;
                    case 1:
                        key = 69;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 79;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strs[n] = new String(chars).intern();
        }
        strings = strs;
        
        // The pool is created in the same static block, so it exists before any obtain call.
        pool = new ObjectPool(ScriptRunner.class);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
