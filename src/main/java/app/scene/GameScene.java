/*
 * Runs one game scene as a Task and forwards its timer, frame and input events to a SceneHandler
 * that subclasses supply through createHandler. The scene keeps its own duplicates of a state
 * buffer, two page buffers and seven further buffers, and deletes them when they are replaced or
 * recycled. The seventh buffer holds a digest that checkIntegrity recomputes from the other six,
 * and every getter for buffers one to six runs that check first. Every handler call is wrapped in
 * attach(this) and detach(this). updateStats writes timing and memory lines to a StatsView
 * display.
 */
package app.scene;

import app.config.Settings;
import app.scene.commandline.MapLevel;
import app.scene.commandline.MapRenderer;
import neat.codec.Digest;
import neat.codec.Primitives;
import neat.codec.ResourceStream;
import neat.codec.TextBuilder;
import neat.dump.Node;
import neat.reporting.ReportSender;
import neat.system.Display;
import neat.system.DisplaySystem;
import neat.system.Heap;
import neat.system.Task;
import neat.system.graphics.renderer.Scene;
import neat.system.input.InputListener;
import neat.system.input.InputSystem;
import neat.system.audio.PageSource;
import neat.system.audio.PooledDxKeyEvent;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledKeyEvent;
import neat.system.audio.PooledMouseEvent;
import neat.system.audio.PooledMouseEventB;
import neat.system.audio.PooledMouseEventC;
import neat.system.timer.FrameEvent;
import neat.system.timer.TickEvent;
import neat.system.timer.Timer;

/**
 * Abstract game scene that owns the map level, state buffer, page buffers, stats, and the handler lifecycle.
 * Subclasses provide {@link #createHandler()} to supply game-specific logic.
 */
public abstract class GameScene extends Task implements InputListener {
    /**
     * Number of ticks between timing lines in updateStats; also the divisor for the per-tick time
     * and the frame total on that line.
     */
    private static final long FRAME_INTERVAL = 20;
    /**
     * Number of ticks between memory lines in updateStats.
     */
    private static final long STATS_INTERVAL = 10;
    /**
     * Static, so every scene shares these totals; resetCounters clears them, and so does each
     * timing line after printing them.
     */
    public static int frameTicksTotal = 0;
    public static int updateTicksTotal = 0;
    public static int mode = 0;
    /**
     * Both fields hold the same Class object, so synchronizing on either one takes the same
     * monitor.
     */
    public static final Object lock = GameScene.class;
    public static final Object KEY = GameScene.class;
    private SceneHandler handler = null;
    private MapLevel level = null;
    /**
     * Scene-owned duplicate; setStateBuffer replaces it and recycle deletes it.
     */
    private ResourceStream stateBuffer = null;
    private boolean lowPower = false;
    private long delay = 0L;
    private ResourceStream pageBufferA = null;
    private ResourceStream pageBufferB = null;
    /**
     * Buffers one to six are the data covered by the digest check, and bufferSeven holds the
     * stored digest they are compared against.
     */
    private ResourceStream bufferOne = null;
    private ResourceStream bufferTwo = null;
    private ResourceStream bufferThree = null;
    private ResourceStream bufferFour = null;
    private ResourceStream bufferFive = null;
    private ResourceStream bufferSix = null;
    private ResourceStream bufferSeven = null;
    /**
     * Reusable input array for the digest; it only grows, starting from zero length.
     */
    private byte[] checksumBytes = new byte[0];
    private int eventCount = 0;
    private int tickCount = 0;
    private long startTime = 0L;
    /**
     * A value of -1, set by resetCounters, marks that no timing sample has been taken yet.
     */
    private long lastSampleTime = 0L;
    private long lastFreeMemory = 0L;
    private ReportSender reporter = null;
    /**
     * Message and separator texts, each built at class load by decodeChars and then decodeString;
     * code elsewhere reads them by fixed index, so reordering this array changes hashing and
     * messages.
     */
    private static String[] texts = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Stores the reference without deleting any earlier level; releaseLevel deletes the level at
     * destroy or recycle.
     */
    public void setLevel(MapLevel level) {
        this.level = level;
    }

    /** The level's name; the scene has no other name, title or info. */
    public ResourceStream getName() {
        // Returns null until setLevel has supplied a level.
        return this.level == null ? null : this.level.name();
    }

    public ResourceStream getPreferredName() {
        return null;
    }

    public ResourceStream getTitle() {
        return null;
    }

    public ResourceStream getInfo() {
        return null;
    }

    /**
     * Deletes and clears the field, so a second call does nothing.
     */
    private void releaseLevel() {
        if (this.level != null) {
            this.level.delete();
            this.level = null;
        }
    }

    /**
     * The old copy is deleted before the new one is stored; passing null only clears it, and the
     * caller keeps its own stream.
     */
    public void setStateBuffer(ResourceStream stream) {
        if (this.stateBuffer != null) {
            this.stateBuffer.delete();
            this.stateBuffer = null;
        }

        if (stream != null) {
            this.stateBuffer = stream.duplicate();
        }
    }

    public ResourceStream getStateBuffer() {
        return this.stateBuffer;
    }

    /**
     * Stores both values and then pushes them at once through applyRates.
     */
    public void setLowPower(boolean lowPower, long delay) {
        this.lowPower = lowPower;
        this.delay = delay;
        applyRates();
    }

    /**
     * Low power sets a timer interval of 1 and a poll delay of 0, otherwise 10 and 100; a missing
     * system is skipped, and the handler is attached only around its own setLowPower call.
     */
    private void applyRates() {
        Timer timer = (Timer) this.getSystem(Timer.ID);
        if (timer != null) {
            if (this.lowPower) {
                timer.setInterval(1L);
            } else {
                timer.setInterval(10L);
            }
        }

        InputSystem input = (InputSystem) this.getSystem(InputSystem.ID);
        if (input != null) {
            if (this.lowPower) {
                input.setPollDelay(0);
            } else {
                input.setPollDelay(100);
            }
        }

        if (this.handler != null) {
            this.handler.attach(this);
            this.handler.setLowPower(this.lowPower, this.delay);
            this.handler.detach(this);
        }
    }

    public boolean isLowPower() {
        return this.lowPower;
    }

    /**
     * Each page is replaced independently, but the handler receives the caller's streams, not the
     * scene's duplicates.
     */
    public void setPageBuffers(ResourceStream pageA, ResourceStream pageB) {
        if (this.pageBufferA != null) {
            this.pageBufferA.delete();
            this.pageBufferA = null;
        }

        if (pageA != null) {
            this.pageBufferA = pageA.duplicate();
        }

        if (this.pageBufferB != null) {
            this.pageBufferB.delete();
            this.pageBufferB = null;
        }

        if (pageB != null) {
            this.pageBufferB = pageB.duplicate();
        }

        if (this.handler != null) {
            this.handler.setPageBuffers(pageA, pageB);
        }
    }

    /**
     * With buffers disabled the call returns early and leaves any earlier buffers in place.
     */
    public final void setBuffers(ResourceStream one, ResourceStream two, ResourceStream three, ResourceStream four, ResourceStream five, ResourceStream six, ResourceStream seven) {
        if (!Settings.buffersEnabled) {
            return;
        }

        if (this.bufferOne != null) {
            this.bufferOne.delete();
            this.bufferOne = null;
        }

        if (one != null) {
            this.bufferOne = one.duplicate();
        }

        if (this.bufferTwo != null) {
            this.bufferTwo.delete();
            this.bufferTwo = null;
        }

        if (two != null) {
            this.bufferTwo = two.duplicate();
        }

        if (this.bufferThree != null) {
            this.bufferThree.delete();
            this.bufferThree = null;
        }

        if (three != null) {
            this.bufferThree = three.duplicate();
        }

        if (this.bufferFour != null) {
            this.bufferFour.delete();
            this.bufferFour = null;
        }

        if (four != null) {
            this.bufferFour = four.duplicate();
        }

        if (this.bufferFive != null) {
            this.bufferFive.delete();
            this.bufferFive = null;
        }

        if (five != null) {
            this.bufferFive = five.duplicate();
        }

        if (this.bufferSix != null) {
            this.bufferSix.delete();
            this.bufferSix = null;
        }

        if (six != null) {
            this.bufferSix = six.duplicate();
        }

        if (this.bufferSeven != null) {
            this.bufferSeven.delete();
            this.bufferSeven = null;
        }

        if (seven != null) {
            this.bufferSeven = seven.duplicate();
        }
    }

    /**
     * Hashes the first six buffers together with the key and compares the result with the seventh buffer.
     * All buffers are released when they do not match.
     */
    protected final boolean checkIntegrity() {
        // With buffers disabled this returns false before anything is hashed, so no buffer is
        // released.
        if (!Settings.buffersEnabled) {
            return false;
        }

        // Stays false when bufferSeven is null, which sends control to the release block below.
        boolean valid = false;
        if (this.bufferSeven != null) {
            // Separator texts, the key and buffers one to six are appended in a fixed order;
            // changing that order or any index changes the digest, and every stored seventh buffer
            // would then fail.
            TextBuilder sb = TextBuilder.obtain();
            sb.appendText(texts[6]);
            if (Settings.emptyKey != null) {
                sb.appendStream(Settings.emptyKey);
            }

            sb.appendText(texts[1]);
            if (this.bufferOne != null) {
                sb.appendStream(this.bufferOne);
            }

            sb.appendText(texts[3]);
            if (this.bufferTwo != null) {
                sb.appendStream(this.bufferTwo);
            }

            sb.appendText(texts[8]);
            if (this.bufferThree != null) {
                sb.appendStream(this.bufferThree);
            }

            sb.appendText(texts[4]);
            if (Settings.emptyKey != null) {
                sb.appendStream(Settings.emptyKey);
            }

            sb.appendText(texts[0]);
            if (this.bufferFour != null) {
                sb.appendStream(this.bufferFour);
            }

            sb.appendText(texts[9]);
            if (this.bufferFive != null) {
                sb.appendStream(this.bufferFive);
            }

            sb.appendText(texts[5]);
            if (this.bufferSix != null) {
                sb.appendStream(this.bufferSix);
            }

            sb.appendText(texts[7]);
            if (Settings.emptyKey != null) {
                sb.appendStream(Settings.emptyKey);
            }

            sb.appendText(texts[2]);
            ResourceStream stream = sb.build();
            int size = stream.length();
            // The array only grows, so after a longer earlier input the bytes past written are
            // zeroed and the digest covers the whole array: with a 40-byte array and 30 new bytes,
            // bytes 30 to 39 become zero and all 40 are hashed.
            if (size > this.checksumBytes.length) {
                this.checksumBytes = new byte[size];
            }

            int written = stream.getBytes(0, size, this.checksumBytes, 0);

            for(int i = written; i < this.checksumBytes.length; ++i) {
                this.checksumBytes[i] = 0;
            }

            // The bytes are already copied, so the built stream can go before the digest runs.
            stream.delete();
            Digest digest = Digest.obtain();
            byte[] hash = digest.digest(this.checksumBytes);
            ResourceStream hashStream = Primitives.fromBytes(hash, hash.length);
            ResourceStream hashView = hashStream.createView();
            ResourceStream storedView = this.bufferSeven.createView();
            // Views of the computed and stored digests are compared and then deleted in reverse
            // order of creation.
            valid = hashView.equals(storedView);
            storedView.delete();
            hashView.delete();
            hashStream.delete();
            digest.delete();
        }

        // On a mismatch all seven buffers are released, so later getters return null until
        // setBuffers supplies new ones.
        if (!valid) {
            if (this.bufferSeven != null) {
                this.bufferSeven.delete();
                this.bufferSeven = null;
            }

            if (this.bufferOne != null) {
                this.bufferOne.delete();
                this.bufferOne = null;
            }

            if (this.bufferTwo != null) {
                this.bufferTwo.delete();
                this.bufferTwo = null;
            }

            if (this.bufferThree != null) {
                this.bufferThree.delete();
                this.bufferThree = null;
            }

            if (this.bufferFour != null) {
                this.bufferFour.delete();
                this.bufferFour = null;
            }

            if (this.bufferFive != null) {
                this.bufferFive.delete();
                this.bufferFive = null;
            }

            if (this.bufferSix != null) {
                this.bufferSix.delete();
                this.bufferSix = null;
            }
        }

        return valid;
    }

    /**
     * Each call re-verifies the whole set, so every read costs a full hash, and a failed check
     * also wipes the other buffers.
     */
    final ResourceStream getBufferOne() {
        if (!Settings.buffersEnabled) {
            return null;
        } else {
            return !this.checkIntegrity() ? null : this.bufferOne;
        }
    }

    final ResourceStream getBufferTwo() {
        if (!Settings.buffersEnabled) {
            return null;
        } else {
            return !this.checkIntegrity() ? null : this.bufferTwo;
        }
    }

    final ResourceStream getBufferThree() {
        if (!Settings.buffersEnabled) {
            return null;
        } else {
            return !this.checkIntegrity() ? null : this.bufferThree;
        }
    }

    final ResourceStream getBufferFour() {
        if (!Settings.buffersEnabled) {
            return null;
        } else {
            return !this.checkIntegrity() ? null : this.bufferFour;
        }
    }

    final ResourceStream getBufferFive() {
        if (!Settings.buffersEnabled) {
            return null;
        } else {
            return !this.checkIntegrity() ? null : this.bufferFive;
        }
    }

    final ResourceStream getBufferSix() {
        if (!Settings.buffersEnabled) {
            return null;
        } else {
            return !this.checkIntegrity() ? null : this.bufferSix;
        }
    }

    /**
     * Requires the DisplaySystem to be present and its display to be a StatsView; any other
     * display throws with the texts[10] message.
     */
    public StatsView getStatsView() {
        Display view = ((DisplaySystem)this.getSystem(DisplaySystem.ID)).getDisplay();
        if (view instanceof StatsView) {
            return (StatsView)view;
        } else {
            throw new RuntimeException(texts[10]);
        }
    }

    /**
     * A lastSampleTime of -1 makes the next timing line take its own time as the sample start.
     */
    protected void resetCounters() {
        this.eventCount = 0;
        this.tickCount = 0;
        this.startTime = System.currentTimeMillis();
        this.lastSampleTime = -1L;
        this.lastFreeMemory = 0L;
        GameScene.frameTicksTotal = 0;
        GameScene.updateTicksTotal = 0;
    }

    /**
     * The event argument is not used; only the count grows.
     */
    private void countEvent(int event) {
        ++this.eventCount;
    }

    /**
     * Each call counts one tick; getStatsView runs on every tick, so a non-StatsView display
     * throws even on ticks that print nothing.
     */
    private void updateStats() {
        ++this.tickCount;
        StatsView view = this.getStatsView();
        // Runs on every 20th tick; the first run after a reset sets lastSampleTime to now, so it
        // reports 0 ms per tick.
        if (this.tickCount % GameScene.FRAME_INTERVAL == 0L) {
            long now = System.currentTimeMillis();
            if (this.lastSampleTime < 0L) {
                this.lastSampleTime = now;
            }

            // Average milliseconds per tick over the last 20 ticks, for example 500 ms elapsed
            // gives 25, and the second value printed is 25 - 20 = 5.
            long tickMillis = (now - this.lastSampleTime) / GameScene.FRAME_INTERVAL;
            this.lastSampleTime = now;
            // Splits whole seconds since start into parts: 90061 s gives 1 day, 1 hour, 1 minute
            // and 1 second.
            long elapsed = (now - this.startTime) / 1000L;
            int seconds = (int)(elapsed % 60L);
            long totalMinutes = elapsed / 60L;
            long minutes = totalMinutes % 60L;
            long totalHours = totalMinutes / 60L;
            long hours = totalHours % 24L;
            long days = totalHours / 24L;
            TextBuilder sb = TextBuilder.obtain();
            sb.appendText(texts[14]);
            // Zero days, hours or minutes are left out, but seconds are always written.
            if (days > 0L) {
                sb.appendLong(days);
                sb.appendText("");
            }

            if (hours > 0L) {
                sb.appendLong(hours);
                sb.appendText("");
            }

            if (minutes > 0L) {
                sb.appendLong(minutes);
                sb.appendText("");
            }

            sb.appendInt(seconds);
            sb.appendText(texts[18]);
            sb.appendLong(tickMillis);
            sb.appendText(texts[13]);
            sb.appendLong(tickMillis - GameScene.FRAME_INTERVAL);
            sb.appendText(texts[15]);
            // Integer division, so a total of 39 frame ticks prints as 1.
            sb.appendLong(GameScene.frameTicksTotal / GameScene.FRAME_INTERVAL);
            sb.appendText(texts[17]);
            sb.appendInt(GameScene.updateTicksTotal);
            sb.appendText(texts[20]);
            view.setLine(0, sb.build());
            // Clearing here makes each timing line cover only the 20 ticks before it.
            GameScene.frameTicksTotal = 0;
            GameScene.updateTicksTotal = 0;
        }

        // On every 10th tick; ticks divisible by 20 write both lines.
        if (this.tickCount % GameScene.STATS_INTERVAL == 0L) {
            Runtime rt = Runtime.getRuntime();
            TextBuilder mem = TextBuilder.obtain();
            mem.appendText(texts[12]);
            // Free memory in thousands of bytes; delta is previous minus current, so going from
            // 5000 to 4800 prints 200, and a rise takes the texts[16] branch.
            long free = rt.freeMemory() / 1000L;
            long delta = this.lastFreeMemory - free;
            this.lastFreeMemory = free;
            if (delta < 0L) {
                mem.appendText(texts[16]);
            } else if (delta == 0L) {
                mem.appendText("");
            } else {
                mem.appendLong(delta);
            }

            mem.appendText(texts[21]);
            long total = rt.totalMemory() / 1000L;
            mem.appendLong(total);
            mem.appendText(texts[19]);
            // Current object count from Heap, shown after the total.
            int objects = Heap.objectCount();
            mem.appendInt(objects);
            view.setLine(1, mem.build());
        }
    }

    /**
     * The scene takes ownership; the previous reporter is deleted before the new one is stored.
     */
    public void setReporter(ReportSender reporter) {
        if (this.reporter != null) {
            this.reporter.delete();
        }

        this.reporter = reporter;
    }

    public ReportSender getReporter() {
        return this.reporter;
    }

    /**
     * Forwards only while the debug flag is on and a reporter is set.
     */
    private void notifyReporter(int event) {
        if (SceneHandler.debugEnabled && this.reporter != null) {
            this.reporter.recordEvent(event);
        }
    }

    private void notifyReporterReset() {
        if (SceneHandler.debugEnabled && this.reporter != null) {
            this.reporter.recordFrame();
        }
    }

    public void flushReporter() {
        if (SceneHandler.debugEnabled && this.reporter != null) {
            this.reporter.flushPending();
        }
    }

    /**
     * Order matters: the handler gets its buffers before applyRates passes on low power settings,
     * and setLevel must have been called first, since the level's tree is read here.
     */
    private void initScene() {
        this.notifyReporter(InputSystem.ID);
        this.notifyReporter(Timer.ID);
        this.handler = this.createHandler();
        this.handler.setStateBuffer(this.stateBuffer);
        if (this.pageBufferA != null || this.pageBufferB != null) {
            this.handler.setPageBuffers(this.pageBufferA, this.pageBufferB);
        }

        Scene scene = (Scene)this.getSystem(Scene.ID);
        this.applyRates();
        Node rootNode = this.level.tree.getRoot();
        // The root node must be a MapRenderer; otherwise this throws with texts[11] and the level,
        // after the handler has already been created.
        if (!(rootNode instanceof MapRenderer)) {
            throw new RuntimeException(texts[11] + this.level);
        } else {
            this.handler.attach(this);
            this.handler.setRenderer((MapRenderer)rootNode);
            this.handler.onStart();
            this.handler.detach(this);
        }
    }

    /**
     * Lets onStop reach Task.onStop.
     */
    void invokeParentStop() {
        super.onStop();
    }

    /**
     * The handler is attached before delete if it is not already; the level is released only when
     * a handler existed.
     */
    private void releaseScene() {
        if (this.handler != null) {
            if (!this.handler.isAttached()) {
                this.handler.attach(this);
            }

            this.handler.delete();
            this.handler = null;
            this.releaseLevel();
        }
    }

    protected abstract SceneHandler createHandler();

    protected void onStart() {
        this.initScene();
    }

    protected void onStop() {
        this.invokeParentStop();
    }

    /**
     * Failures during release are swallowed: they are reported while debugging is on, and the
     * display is then disposed with its own errors ignored.
     */
    protected void onDestroy() {
        try {
            this.releaseScene();
        } catch (Throwable t) {
            if (SceneHandler.debugEnabled && this.reporter != null) {
                this.reporter.reportMessage(texts[22], t);
            }

            try {
                ((DisplaySystem)this.getSystem(DisplaySystem.ID)).getDisplay().dispose();
            } catch (Throwable ignored) {
            }

        }
    }

    protected int getPriority() {
        return 1;
    }

    /**
     * The handler is checked again after onTimer, so detach is skipped if the handler was cleared
     * during the call.
     */
    public void receiveEvent(TickEvent event) {
        this.notifyReporter((int)event.id);
        Heap.objectCount();
        if (this.handler != null) {
            this.handler.attach(this);
            this.handler.onTimer((int)event.id);
            if (this.handler != null) {
                this.handler.detach(this);
                System.currentTimeMillis();
            }
        }
    }

    /**
     * Paint runs after the handler even when there is none, so the Scene system must exist.
     */
    public void receiveEvent(FrameEvent event) {
        this.notifyReporterReset();
        if (this.handler != null) {
            this.handler.attach(this);
            this.handler.onFrame();
            this.handler.detach(this);
        }

        ((Scene)this.getSystem(Scene.ID)).paint();
    }

    /**
     * Each input overload below follows the same pattern: it does nothing without a handler,
     * otherwise it attaches, handles and detaches.
     */
    public void receiveEvent(PooledMouseEventC event) {
        if (this.handler != null) {
            this.handler.attach(this);
            this.handler.handleEvent(event);
            this.handler.detach(this);
        }
    }

    public void receiveEvent(PooledInputEvent event) {
        if (this.handler != null) {
            this.handler.attach(this);
            this.handler.handleEvent(event);
            this.handler.detach(this);
        }
    }

    public void receiveEvent(PooledMouseEvent event) {
        if (this.handler != null) {
            this.handler.attach(this);
            this.handler.handleEvent(event);
            this.handler.detach(this);
        }
    }

    public void receiveEvent(PooledMouseEventB event) {
        if (this.handler != null) {
            this.handler.attach(this);
            this.handler.handleEvent(event);
            this.handler.detach(this);
        }
    }

    public void receiveEvent(PooledKeyEvent event) {
        if (this.handler != null) {
            this.handler.attach(this);
            this.handler.handleEvent(event);
            this.handler.detach(this);
        }
    }

    public void receiveEvent(PooledDxKeyEvent event) {
        if (this.handler != null) {
            this.handler.attach(this);
            this.handler.handleEvent(event);
            this.handler.detach(this);
        }
    }

    /**
     * Looks up the page cache system and returns it as a PageSource.
     */
    public PageSource getRenderContext() {
        return (PageSource)this.getSystem(neat.system.audio.PageCache.ID);
    }

    public void onPause() {
    }

    /**
     * Resets power settings and counters only; buffers stay until recycle.
     */
    public void reuse() {
        super.reuse();
        this.lowPower = false;
        this.delay = 0L;
        this.resetCounters();
    }

    /**
     * Clears the handler reference without deleting it, unlike releaseScene, then deletes the
     * reporter, the level and every owned buffer.
     */
    public void recycle() {
        super.recycle();
        if (this.reporter != null) {
            this.reporter.delete();
        }
        this.reporter = null;
        this.handler = null;
        this.releaseLevel();
        if (this.stateBuffer != null) {
            this.stateBuffer.delete();
            this.stateBuffer = null;
        }

        if (this.pageBufferA != null) {
            this.pageBufferA.delete();
            this.pageBufferA = null;
        }

        if (this.pageBufferB != null) {
            this.pageBufferB.delete();
            this.pageBufferB = null;
        }

        if (this.bufferOne != null) {
            this.bufferOne.delete();
            this.bufferOne = null;
        }

        if (this.bufferTwo != null) {
            this.bufferTwo.delete();
            this.bufferTwo = null;
        }

        if (this.bufferThree != null) {
            this.bufferThree.delete();
            this.bufferThree = null;
        }

        if (this.bufferFour != null) {
            this.bufferFour.delete();
            this.bufferFour = null;
        }

        if (this.bufferFive != null) {
            this.bufferFive.delete();
            this.bufferFive = null;
        }

        if (this.bufferSix != null) {
            this.bufferSix.delete();
            this.bufferSix = null;
        }

        if (this.bufferSeven != null) {
            this.bufferSeven.delete();
            this.bufferSeven = null;
        }

    }

    /**
     * Rethrows the checked ClassNotFoundException as NoClassDefFoundError with the same message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // First decoding step: a single character is XORed with a fixed value, longer input passes unchanged.
    private static char[] decodeChars(String text) {
        // The loop body runs once: any length other than 1, including 0, returns the array
        // unchanged.
        char[] array = text.toCharArray();
        int length;
        do {
            length = array.length;
            if (length != 1) {
                return array;
            }
        } while (length == 0);
        array[0] ^= 0x25;
        return array;
    }

    // Second decoding step: every character is XORed with a key cycling over five values.
    private static String decodeString(char[] chars) {
        // Works on the array in place; the key index wraps every five positions, so position 5
        // uses the same key as position 0.
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning returns the shared instance for equal text.
        return new String(chars).intern();
    }
}
