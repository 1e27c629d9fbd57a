/*
 * Pooled, reusable board effect that is configured for one cell index and one of several types. It
 * owns a secondary image, a trail, two particles, up to two overlays, a pulsing primary renderer
 * and optional sounds, all placed from the timeline cursor it extends. configure validates the
 * index, derives row and column, applies the type's own spec and then builds renderers from the
 * LayerSpec. start and tick run a delay and then a finishing animation whose progress values
 * shrink the drawn scale. State changes only mark the effect dirty, and draw pushes them to every
 * renderer in one pass. Instances come from a shared ObjectPool through obtain, and recycle
 * releases renderers, sounds and the child effect before the instance goes back.
 */
package app.bingo;

import app.pool2.ImageTile;
import app.pool2.IndexSpec;
import app.pool2.LayerSpec;
import app.pool2.MarkerSpec;
import app.pool2.PooledBuffer;
import app.pool2.PooledEmitter;
import app.pool2.PooledLayer;
import app.pool2.ScoreBadge;
import app.pool2.SlotReel;
import neat.codec.Cursor;
import neat.codec.RendererSet;
import neat.codec.ResourceStream;
import neat.dump.SceneNode;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.Renderer;

public class PooledEffect extends TimelineCursor {

/**
 * Shared pool behind obtain and delete. The static block creates it after the tables it may need.
 */
private static ObjectPool POOL;

/**
 * One of the TYPE_ constants, or TYPE_NONE after reuse. Each apply*Spec method returns early
 * unless this matches its own type.
 */
private int type;
private int index;
private int column;
private int row;
private int size;
private int spawnCount;
private boolean enabled;

// range
private int rangeStart, rangeEnd;

// target coordinates (FRAME/SEQUENCE/TIMED)
private int sourceX, sourceY;

// lifecycle
private boolean started;
/**
 * Countdown set by start. tick subtracts elapsed time and begins finishing once it reaches zero or
 * below.
 */
private int delayTicks;
/**
 * Mode given to start. -1 finishes at once, 0 runs the particle burst over DURATION_MAX, 1 fades
 * over DURATION_LONG, and 2 fades over DURATION_MEDIUM.
 */
private int loopMode;
private boolean finished;

/**
 * Pulse strength of the primary renderer, kept in 0..1 by stepPhase and multiplied into its blend
 * by drawPrimary.
 */
private float phaseAlpha;
/**
 * Set by markDirty and cleared by applyFrame, so renderers are only touched on frames where
 * something changed.
 */
private boolean dirty;
private boolean finishing;
private int finishTicks;

/**
 * Particle burst progress. -1 means particles are hidden and no burst is running; tick moves it
 * from 0 to 1 across DURATION_MAX.
 */
private float shapeProgress;
/**
 * Fade-out progress for loop modes 1 and 2. -1 disables it; otherwise applyFrame multiplies the
 * scale by 1 - progress.
 */
private float progress;

// finishing fade times (ms)
private static final int DURATION_LONG = 250;
private static final int DURATION_MEDIUM = 150;
private static final int DURATION_SHORT = 250;

// keyframes of the two particles: delay, length, minimum scale, scale growth, alpha, fade point
private static final float[] KEYFRAMES;
private static final int DURATION_STEP = 2;
/**
 * Length of the loopMode 0 burst. After 300 ms, shapeProgress is 300 / 600 = 0.5.
 */
private static final int DURATION_MAX = 600; // ms

// sound played when the piece fires
private ResourceStream soundHandle;

private int frameCount;
/**
 * Frame used with the timeline's getKindAt when an INDEX effect fires.
 */
private int frameIndex;

public static final int PHASE_NONE = -1;
public static final int PHASE_ZERO = 0;
public static final int PHASE_ONE = 1;
public static final int PHASE_TWO = 2;
public static final int PHASE_START = 0;
public static final int PHASE_LIMIT = 100;

// type
public static final int TYPE_NONE = -1;
public static final int TYPE_COUNT = 6;
public static final int TYPE_SHAPE = 2;
public static final int TYPE_INDEX = 8;
public static final int TYPE_RANGE = 1;

public static final int TYPE_INSTANT = 0;

public static final int TYPE_FRAME = 3;

public static final int TYPE_SEQUENCE = 4;
public static final int TYPE_TIMED = 5;

public static final int TYPE_MARKER = 9;
public static final int TYPE_LAYER = 7;
public static final int SPAWN_MAX = 103;
public static final int SPAWN_LIMIT = 102;
public static final int SPAWN_BASE = 100;
public static final int SPAWN_STEP = 101;
private static Class pooledClass;
private static String[] messages;

private int primaryLayer;
private int primaryWidth;
private int primaryHeight;

// primary renderer
private Renderer primaryRenderer;

static {
	// The nine messages serve as prefixes for the RuntimeExceptions that configure and
	// applyLayerSpec throw.
	String[] strings = new String[9];
	strings[0] = decode("");
	strings[1] = decode("");
	strings[2] = decode("");
	strings[3] = decode("");
	strings[4] = decode("");
	strings[5] = decode("");
	strings[6] = decode("");
	strings[7] = decode("");
	strings[8] = decode("");
	messages = strings;
	// Two rows of six values, one row per particle, read in order by applyFrame through kfIndex.
	KEYFRAMES = new float[] { 0.0f, 0.8f, 0.3f, 0.35f, 1.0f, 0.3f, 0.1f, 0.9f, 0.1f, 0.35f, 0.6f, 0.3f };
	POOL = new ObjectPool(PooledEffect.class);
}

// decodes a string with a five-part XOR key
private static String decode(String text) {
	// The key cycles through five values by position, so characters i and i + 5 use the same key.
	char[] chars = text.toCharArray();
	for (int i = 0; i < chars.length; i++) {
		int key;
		switch (i % 5) {
		case 0:
			key = 81;
			break;
		case 1:
			key = 41;
			break;
		case 2:
			key = 22;
			break;
		case 3:
			key = 37;
			break;
		default:
			key = 11;
			break;
		}
		chars[i] = (char) (chars[i] ^ key);
	}
	// Interning returns the canonical String instance for equal contents.
	return new String(chars).intern();
}

public int getType() {
	return type;
}

public int getIndex() {
	return index;
}

public int getRow() {
	return row;
}

public int getColumn() {
	return column;
}

public int getSize() {
	return size;
}

/**
 * Looks up the manager for this effect's layout index. This can be null, as fireFrameEvent's own
 * lookup checks.
 */
public EffectManager getManager() {
	return EffectManager.forLayout(getLayoutIndex());
}

/**
 * Returns early on an unchanged value so no redraw is scheduled. enabled later forces layerDepth 5
 * in applyFrame.
 */
public void setEnabled(boolean enabled) {
	if (this.enabled == enabled) {
		return;
	}

	this.enabled = enabled;
	markDirty();
}

/**
 * Optional nested effect. markDirty pushes position and highlight to it, and draw redraws it.
 */
private PooledEffect childEffect;
private boolean timed;
private int timedLimit;
/**
 * Fractional timeline position advanced by updateTimed. It is kept as a float so that 0.8 units
 * per tick accumulate without rounding loss.
 */
private float timedAccum;
private boolean highlighted;

/**
 * Instant effects have no pulsing primary, so only the timed movement runs for them.
 */
public void advance(int dt) {
	if (getType() != TYPE_INSTANT)
		stepLoop(dt);
	updateTimed(dt);
}

/**
 * applyFrame runs first so this effect's renderers are current before the child draws.
 */
public void draw() {
	applyFrame();
	refreshChild();
}

private void applyRangeSpec(PooledEmitter s) {
	if (getType() != TYPE_RANGE)
		return;
	// Cells per row, with five rows. With 75 cells, row 2 covers frames 31 through 45.
	int perColumn = EffectManager.getCellCount() / 5;
	rangeStart = getRow() * perColumn + 1;
	rangeEnd = rangeStart + perColumn - 1;

	if (s.slotF != null)
		soundHandle = s.slotF.open();
}

/**
 * Both bounds are inclusive, as set by applyRangeSpec.
 */
public boolean isInRange(int frame) {
	if (getType() != TYPE_RANGE)
		return false; // false for any type but RANGE
	return frame >= rangeStart && frame <= rangeEnd;
}

public int getRangeStart() {
	if (getType() != TYPE_RANGE)
		return -1;
	return rangeStart;
}

public int getRangeEnd() {
	if (getType() != TYPE_RANGE)
		return -1;
	return rangeEnd;
}

private void applyShapeSpec(ImageTile sp) {
	if (getType() != TYPE_SHAPE || sp == null)
		return;

	if (sp.tileLabel != null)
		soundHandle = sp.tileLabel.open();
}

private void applyFrameSpec(PooledLayer s) {
	if (getType() != TYPE_FRAME || s == null)
		return;

	sourceX = s.countA;
	sourceY = s.countB;

	if (s.slotF != null)
		soundHandle = s.slotF.open();
}

private void applySequenceSpec(SlotReel s) {
	if (getType() != TYPE_SEQUENCE || s == null)
		return;

	sourceX = s.delay;
	sourceY = s.life;

	// Sequence, timed, count and index types build the pulsing primary renderer from their spec
	// node.
	setupLayout(s.ring);

	if (s.shape != null)
		soundHandle = s.shape.open();
}

private void applyTimedSpec(ScoreBadge s) {
	if (getType() != TYPE_TIMED || s == null)
		return;

	sourceX = s.count;

	setupLayout(s.label);

	if (s.extra != null)
		soundHandle = s.extra.open();
}

private void applyCountSpec(PooledBuffer s) {
	if (getType() != TYPE_COUNT || s == null)
		return;

	frameCount = s.count;
	setupLayout(s.slotF);

	if (s.slotG != null)
		soundHandle = s.slotG.open();
}

private void applyIndexSpec(IndexSpec s) {
	if (getType() != TYPE_INDEX || s == null)
		return;

	frameIndex = s.frame;
	setupLayout(s.node);

	if (s.sound != null)
		soundHandle = s.sound.open();
}

private void applyMarkerSpec(MarkerSpec s) {
	if (getType() != TYPE_MARKER || s == null)
		return;
}

public int getFrameCount() {
	if (getType() != TYPE_COUNT)
		return 0;
	return frameCount;
}

/**
 * Runs once when the start delay expires. Most types act only in loopMode 0; INDEX also acts in
 * loopMode 1. The stored sound plays only if the type's branch chose to.
 */
private void fireFrameEvent(int time) {
	boolean shouldPlay = false;

	switch (getType()) {
	case TYPE_RANGE:
	case TYPE_SHAPE:
		if (loopMode == 0)
			shouldPlay = true;
		break;
	case TYPE_FRAME:
		if (loopMode == 0) {
			EffectManager.postEvent(2, sourceX, sourceY);
			shouldPlay = true;
		}
		break;
	case TYPE_SEQUENCE:
		if (loopMode == 0) {
			EffectManager.postEvent(5, sourceX, sourceY);
			shouldPlay = true;
		}
		break;
	case TYPE_TIMED:
		if (loopMode == 0) {
			EffectManager.postEvent(2, sourceX, 0);
			shouldPlay = true;
		}
		break;
	case TYPE_COUNT:
		if (loopMode == 0) {
			EffectManager.schedule(this, 2, time + 200, 200, loopMode);
			shouldPlay = true;
		}
		break;
	case PooledEffect.TYPE_INDEX:
		if (loopMode == 0 || loopMode == 1) {
			EffectManager manager = EffectManager.forLayout(getLayoutIndex());
			if (manager != null) {
				// Prepares the manager with this position and the kind at frameIndex. It then
				// schedules event 6 after an offset derived from size and for a duration derived
				// from twice the size.
				manager.prepare(getPosition(), getTimeline().getKindAt(frameIndex), 0);
				int offsetDur = manager.getOffsetDuration(size);
				int sizeDur = manager.getSizeDuration(size * 2);
				EffectManager.schedule(this, 6, time + offsetDur, sizeDur, 1);
			} else {
				// With no manager, fixed 100 ms timings stand in for the size-based ones.
				EffectManager.schedule(this, 6, time + 100, 100, 0);
			}
			shouldPlay = true;
		}
		break;
	}

	if (shouldPlay && soundHandle != null) {
		EffectManager.play(soundHandle);
	}
}

/**
 * Only types whose spec calls setupLayout own a primary renderer, so only they step the pulse
 * phase.
 */
private void stepLoop(int dt) {
	switch (getType()) {
	case TYPE_INSTANT:
		break;
	case TYPE_SHAPE:
	case TYPE_RANGE:
		break;
	case TYPE_TIMED:
	case TYPE_SEQUENCE:
		stepPhase(dt);
		break;
	case TYPE_FRAME:
		break;
	case TYPE_COUNT:
		stepPhase(dt);
		break;
	case TYPE_MARKER:
		break;
	case TYPE_INDEX:
		stepPhase(dt);
		break;
	case TYPE_LAYER:
		break;
	}
}

/**
 * Frees the primary renderer and the type sound. The overlay set and endSound are freed separately
 * by releaseOverlays.
 */
private void releaseRenderers() {
	releasePrimary();
	if (soundHandle != null) {
		soundHandle.delete();
		soundHandle = null;
	}
}

/**
 * The renderer starts disabled. drawPrimary enables it only once phaseAlpha is above zero.
 */
private void setupLayout(SceneNode p) {
	if (p == null) return;
	primaryRenderer = EffectManager.createRenderer(p);
	if (primaryRenderer != null) {
		primaryRenderer.setEnabled(false);
		primaryWidth = primaryRenderer.getWidth();
		primaryHeight = primaryRenderer.getHeight();
		primaryLayer = primaryRenderer.getLayer();
	}

	phase = PHASE_START;
	// Phase 0 waits until phaseTicks reaches zero, so a negative value here delays the first
	// pulse.
	phaseTicks = EffectManager.randomDelay(3000);
	phaseAlpha = 0.0f;
}

private void releasePrimary() {
	if (primaryRenderer != null) {
		EffectManager.releaseRenderer(primaryRenderer);
		primaryRenderer = null;
	}
}

private int phase;

private int phaseTicks;

/**
 * Two-state pulse: phase 0 waits, then phase 1 runs a 2000 ms cosine rise and fall before
 * returning to phase 0 with the counter reset.
 */
private void stepPhase(int dt) {
	if (primaryRenderer == null)
		return;

	phaseTicks += dt;
	float prev = phaseAlpha;

	switch (phase) {
	case PHASE_START:
		if (phaseTicks >= 0) {
			phase = PHASE_START + 1;
			phaseTicks = 0;
		} else {
			phaseAlpha = 0.0f;
		}
		break;
	case PHASE_START + 1:
		if (phaseTicks >= 2000) {
			phase = PHASE_START;
			phaseTicks = 0;
			phaseAlpha = 0.0f;
		} else {
			// For example, at 500 ms the fraction is 0.25, cos(π/2) = 0 and alpha is 0.5; it peaks
			// at 1 at 1000 ms.
			phaseAlpha = phaseTicks / 2000.0f;
			phaseAlpha = 1.0f - ((float) Math.cos(phaseAlpha * 3.1415927f * 2.0f) + 1.0f)
					/ 2.0f;
			if (phaseAlpha < 0.0f)
				phaseAlpha = 0.0f;
			else if (phaseAlpha > 1.0f)
				phaseAlpha = 1.0f;
		}
		break;
	}

	// Redraws only when the alpha actually moved.
	if (prev != phaseAlpha)
		markDirty();
}

/**
 * Called from applyFrame with the highlight flag, the computed scale and the layer offset. Any
 * zero factor hides the renderer.
 */
private void drawPrimary(boolean parentVisible, float parentAlpha, int layerDepth) {
	if (primaryRenderer == null)
		return;
	if (phaseAlpha == 0.0f || !parentVisible || parentAlpha == 0.0f) {
		primaryRenderer.setEnabled(false);
		return;
	}

	int cx = getX();
	int cy = getY();
	if (cx >= 0 && cy >= 0) {
		int w = primaryWidth;
		int h = primaryHeight;
		// Centres the image on the cursor. Negative coordinates leave the previous position in
		// place.
		primaryRenderer.setPosition(cx - w / 2, cy - h / 2);
		primaryRenderer.setSize(w, h);
	}
	primaryRenderer.setBlend(parentAlpha * phaseAlpha, 1.0f);
	primaryRenderer.setLayer(primaryLayer + layerDepth);
	primaryRenderer.setEnabled(true);
}

/**
 * Reconfigures a pooled instance. Any earlier renderers and sounds are freed first, and type is
 * stored before the apply*Spec calls because each of them checks getType().
 */
public void configure(LayerSpec layerSpec, int type, int index) {
	releaseOverlays();
	releaseRenderers();

	this.type = type;
	int cellCount = EffectManager.getCellCount();

	// Valid indices are 1..cellCount inclusive; anything else throws with messages[0] and the
	// index.
	if (index < 1 || index > cellCount) {
		throw new RuntimeException(new StringBuffer(messages[0]).append(index).toString());
	}

	this.index = index;

	if (type == TYPE_RANGE) {
		if (layerSpec.rangeSpec == null)
			throw new RuntimeException(messages[4]);
		this.column = layerSpec.rangeSpec.count;
		if (column < 0)
			column = 0;
		// A range effect takes its row from the index but its column from the range spec's count,
		// clamped at zero.
		this.row = (index - 1) / (cellCount / 5);
	} else if (type == TYPE_SHAPE) {
		this.column = 0;
		this.row = 0;
	} else {
		// Row-major layout with cellCount / 5 cells per row. With 75 cells, index 17 gives column
		// 16 % 15 = 1 and row 16 / 15 = 1.
		this.column = (index - 1) % (cellCount / 5);
		this.row = (index - 1) / (cellCount / 5);
	}

	if (column < 0) {
		throw new RuntimeException(new StringBuffer(messages[3]).append(column).toString());
	}
	// Only rows 0..4 have images in applyLayerSpec.
	if (row < 0 || row >= 5) {
		throw new RuntimeException(new StringBuffer(messages[2]).append(row).toString());
	}

	this.size = layerSpec.cellSize;
	if (this.size <= 0) {
		throw new RuntimeException(new StringBuffer(messages[1]).append(this.size).toString());
	}

	switch (type) {
	case TYPE_INSTANT:
		break;
	case TYPE_RANGE:
		applyRangeSpec(layerSpec.rangeSpec);
		break;
	case TYPE_SHAPE:
		applyShapeSpec(layerSpec.shapeSpec);
		break;
	case TYPE_FRAME:
		applyFrameSpec(layerSpec.frameSpec);
		break;
	case TYPE_SEQUENCE:
		applySequenceSpec(layerSpec.sequenceSpec);
		break;
	case TYPE_TIMED:
		applyTimedSpec(layerSpec.timedSpec);
		break;
	case TYPE_COUNT:
		applyCountSpec(layerSpec.countSpec);
		break;
	case TYPE_INDEX:
		applyIndexSpec(layerSpec.indexSpec);
		break;
	case TYPE_MARKER:
		applyMarkerSpec(layerSpec.markerSpec);
		break;
	}

	// Runs last because it reads row, column and type and builds the renderers that applyFrame
	// uses.
	applyLayerSpec(layerSpec);
}

/**
 * Marks the effect started so tick and updateTimed change behaviour. It also clears finishing, so
 * a restart runs the delay again.
 */
public void start(int delay, int loopMode) {
	this.started = true;
	this.finishing = false;
	this.loopMode = loopMode;
	if (loopMode == -1) {
		this.delayTicks = 0;
		this.finished = true;
	} else {
		this.delayTicks = delay;
		this.finished = false;
	}
}

public boolean isStarted() {
	return started;
}

/**
 * An effect that was never started never reports finished.
 */
public boolean isFinished() {
	if (!started)
		return false;
	return finished;
}

/**
 * Does nothing before start or while the manager is paused. The first branch counts down the
 * delay; the second advances the finishing animation for the active loop mode.
 */
public void tick(int dt) {
	if (!started)
		return;
	if (EffectManager.isPaused())
		return;

	if (!finishing) {
		// A delay of zero or less fires on the first tick.
		delayTicks -= dt;
		if (delayTicks <= 0) {
			finishing = true;
			if (getType() != TYPE_INSTANT)
				fireFrameEvent(0);
			shapeProgress = 0.0f;
			finishTicks = 0;

			markDirty();
			// endSound is played only for loopMode 0, the burst mode.
			if (loopMode == 0) {
				EffectManager.play(endSound);
			}
		}
	} else {
		if (loopMode == -1) {
			finished = true;
			return;
		}
		if (loopMode == 0) {
			// Without particles there is nothing to animate, so the effect finishes immediately.
			if (particles == null) {
				finished = true;
				return;
			}

			finishTicks += dt;
			shapeProgress = (float) finishTicks / (float) DURATION_MAX;
			if (shapeProgress >= 1.0f) {
				shapeProgress = 1.0f;
				finished = true;
			}
		}
		if (loopMode == 1 || loopMode == 2) {
			finishTicks += dt;

			// Mode 2 uses the 150 ms duration, so 75 ms gives progress 0.5; mode 1 reaches 0.5 at
			// 125 ms.
			if (loopMode == 2)
				progress = (float) finishTicks / (float) DURATION_MEDIUM;
			else
				progress = (float) finishTicks / (float) DURATION_LONG;

			if (progress >= 1.0f) {
				progress = 1.0f;
				finished = true;
			}
		}
		// Every finishing tick redraws so that the scale follows progress.
		markDirty();
	}
}

/**
 * A finished parent finishes its child; otherwise the child is cancelled.
 */
private void releaseChild() {
	if (childEffect != null) {
		if (finished) {
			EffectManager.finishEffect(childEffect);
		} else {
			EffectManager.cancelEffect(childEffect);
		}
		childEffect = null;
	}
}

private void syncChild() {
	if (childEffect != null) {
		childEffect.setPosition(getPosition());
		childEffect.setHighlighted(highlighted);
	}
}

private void refreshChild() {
	if (childEffect != null)
		childEffect.draw();
}

/**
 * Movement starts from the current position and stops at maxFrame. updateTimed runs it only while
 * the effect is not started.
 */
public void startTimed(int maxFrame) {
	this.timed = true;
	this.timedLimit = maxFrame;
	this.timedAccum = (float) getPosition();
}

public boolean isTimed() {
	return timed;
}

private void updateTimed(int dt) {
	if (!timed)
		return;
	if (isStarted())
		return;

	float TIMED_SPEED = 0.8f;
	int currentPos = getPosition();
	timedAccum += (float) dt * TIMED_SPEED;
	// If the cursor has already been moved further, the accumulator jumps forward rather than
	// pulling it back.
	if (currentPos > timedAccum)
		timedAccum = currentPos;

	int newFrame = (int) timedAccum;
	// On reaching the limit, the position is clamped and arrival is reported once this call
	// returns. For example, an accumulator of 10 with dt 16 becomes 22.8, which sets frame 22.
	if (newFrame >= timedLimit) {
		setPosition(timedLimit);
		EffectManager.notifyArrival(this, 0, -1);
		return;
	}

	setPosition(newFrame);
}

/**
 * Chooses images by type and row, then builds the secondary, overlay, trail and particle renderers
 * and caches their layers and sizes.
 */
private void applyLayerSpec(LayerSpec p) {
	releaseOverlays();
	if (index == -1)
		throw new RuntimeException(messages[6]);

	SceneNode secondaryImage = null;
	SceneNode trailImage = null;
	SceneNode particleImage = null;

	// Shape and marker types use only their spec's single image, with no trail or per-row particle
	// image.
	if (type == TYPE_SHAPE) {
		if (p.shapeSpec == null)
			throw new RuntimeException(messages[5]);
		secondaryImage = p.shapeSpec.image;
	} else if (type == TYPE_MARKER) {
		if (p.markerSpec == null)
			throw new RuntimeException(messages[7]);
		secondaryImage = p.markerSpec.image;
	} else {
		// Row images are the default. The type switch below may replace only the secondary image.
		switch (row) {
		case 0:
			secondaryImage = p.rowImage0;
			trailImage = p.trailImage0;
			particleImage = p.particleImage0;
			break;
		case 1:
			secondaryImage = p.rowImage1;
			trailImage = p.trailImage1;
			particleImage = p.particleImage1;
			break;
		case 2:
			secondaryImage = p.rowImage2;
			trailImage = p.trailImage2;
			particleImage = p.particleImage2;
			break;
		case 3:
			secondaryImage = p.rowImage3;
			trailImage = p.trailImage3;
			particleImage = p.particleImage3;
			break;
		case 4:
			secondaryImage = p.rowImage4;
			trailImage = p.trailImage4;
			particleImage = p.particleImage4;
			break;
		}

		switch (type) {
		case TYPE_RANGE:
			if (p.rangeSpec != null) {
				switch (row) {
				case 0:
					secondaryImage = p.rangeSpec.slotA;
					break;
				case 1:
					secondaryImage = p.rangeSpec.slotB;
					break;
				case 2:
					secondaryImage = p.rangeSpec.slotC;
					break;
				case 3:
					secondaryImage = p.rangeSpec.slotD;
					break;
				case 4:
					secondaryImage = p.rangeSpec.slotE;
					break;
				}
				// Range effects show no trail even when the row provides one.
				trailImage = null;
			}
			break;
		case TYPE_FRAME:
			if (p.frameSpec != null) {
				switch (row) {
				case 0:
					secondaryImage = p.frameSpec.slotA;
					break;
				case 1:
					secondaryImage = p.frameSpec.slotB;
					break;
				case 2:
					secondaryImage = p.frameSpec.slotC;
					break;
				case 3:
					secondaryImage = p.frameSpec.slotD;
					break;
				case 4:
					secondaryImage = p.frameSpec.slotE;
					break;
				}
			}
			break;
		case TYPE_SEQUENCE:
			if (p.sequenceSpec != null) {
				switch (row) {
				case 0:
					secondaryImage = p.sequenceSpec.back;
					break;
				case 1:
					secondaryImage = p.sequenceSpec.front;
					break;
				case 2:
					secondaryImage = p.sequenceSpec.left;
					break;
				case 3:
					secondaryImage = p.sequenceSpec.right;
					break;
				case 4:
					secondaryImage = p.sequenceSpec.center;
					break;
				}
			}
			break;
		case TYPE_TIMED:
			if (p.timedSpec != null) {
				switch (row) {
				case 0:
					secondaryImage = p.timedSpec.background;
					break;
				case 1:
					secondaryImage = p.timedSpec.foreground;
					break;
				case 2:
					secondaryImage = p.timedSpec.cursor;
					break;
				case 3:
					secondaryImage = p.timedSpec.frame;
					break;
				case 4:
					secondaryImage = p.timedSpec.icon;
					break;
				}
			}
			break;
		case TYPE_COUNT:
			if (p.countSpec != null) {
				switch (row) {
				case 0:
					secondaryImage = p.countSpec.slotA;
					break;
				case 1:
					secondaryImage = p.countSpec.slotB;
					break;
				case 2:
					secondaryImage = p.countSpec.slotC;
					break;
				case 3:
					secondaryImage = p.countSpec.slotD;
					break;
				case 4:
					secondaryImage = p.countSpec.slotE;
					break;
				}
			}
			break;
		case TYPE_INDEX:
			if (p.indexSpec != null) {
				switch (row) {
				case 0:
					secondaryImage = p.indexSpec.rowImage0;
					break;
				case 1:
					secondaryImage = p.indexSpec.rowImage1;
					break;
				case 2:
					secondaryImage = p.indexSpec.rowImage2;
					break;
				case 3:
					secondaryImage = p.indexSpec.rowImage3;
					break;
				case 4:
					secondaryImage = p.indexSpec.rowImage4;
					break;
				}
			}
			break;
		}
	}

	if (secondaryImage != null) {
		secondaryRenderer = EffectManager.createRenderer(secondaryImage);
		secondaryTicks = EffectManager.randomDelay(2000);
		// Starts in phase 3, holding frame 0 for the random delay before stepSecondary's cycle
		// begins.
		secondaryPhase = 3;
		if (secondaryRenderer != null) {
			secondaryLayer = secondaryRenderer.getLayer();
			secondaryWidth = secondaryRenderer.getWidth();
			secondaryHeight = secondaryRenderer.getHeight();
		}
	}

	for (int i = 1; i <= 2; i++) {
		Renderer r;

		if (i == 1) {
			if (p.overlayImageA == null)
				continue;
			r = EffectManager.createRenderer(p.overlayImageA);
		} else {
			if (p.overlayImageB == null)
				continue;
			r = EffectManager.createRenderer(p.overlayImageB);
		}

		if (r != null) {
			// Holds the layer of whichever overlay was created last.
			overlayLayer = r.getLayer();
			if (i == 1) {
				overlayA = r;
				overlayWidth = r.getWidth();
				overlayHeight = r.getHeight();
			} else {
				overlayB = r;
				overlayBWidth = r.getWidth();
				overlayBHeight = r.getHeight();
			}
		}
	}
	// -1 never matches a real cursor position, so the next applyFrame always places the overlays.
	overlayX = -1;
	overlayY = -1;

	if (trailImage != null) {
		trailRenderer = EffectManager.createRenderer(trailImage);
		if (trailRenderer != null) {
			trailLayer = trailRenderer.getLayer();
			trailWidth = trailRenderer.getWidth();
			trailHeight = trailRenderer.getHeight();
		}
	}
	offsetX = p.offsetX;
	offsetY = p.offsetY;
	// The trail shows the frame matching the column, for example frame 1 for column 1.
	trailFrame = column;

	SceneNode pNode = particleImage;
	// Falls back to the shared particle image when the row has none.
	if (pNode == null)
		pNode = p.particleImage;

	if (pNode != null) {
		particles = RendererSet.create();
		for (int i = 0; i < 2; i++) {
			Renderer pr = EffectManager.createRenderer(pNode);
			if (pr == null)
				break;
			if (i == 0) {
				particleLayer = pr.getLayer();
				particleWidth = pr.getWidth();
				particleHeight = pr.getHeight();
			}
			particles.put(i, pr);
		}
		// Particles stay hidden until tick sets shapeProgress to 0 at the end of the delay.
		shapeProgress = -1f;
	}
	progress = -1.0f;

	if (p.endSound != null)
		endSound = p.endSound.open();

	markDirty();
}

private void releaseOverlays() {
	if (secondaryRenderer != null) {
		EffectManager.releaseRenderer(secondaryRenderer);
		secondaryRenderer = null;
	}

	if (overlayA != null) {
		EffectManager.releaseRenderer(overlayA);
		overlayA = null;
	}
	if (overlayB != null) {
		EffectManager.releaseRenderer(overlayB);
		overlayB = null;
	}
	if (trailRenderer != null) {
		EffectManager.releaseRenderer(trailRenderer);
		trailRenderer = null;
	}

	if (particles != null) {
		Cursor cursor = particles.cursor();
		while (cursor.hasNext()) {
			Renderer r = (Renderer) cursor.next();
			EffectManager.releaseRenderer(r);
		}
		cursor.delete();
		particles.delete();
		particles = null;
	}
	if (endSound != null) {
		endSound.delete();
		endSound = null;
	}
}

public void setHighlighted(boolean highlighted) {
	if (this.highlighted == highlighted)
		return;
	this.highlighted = highlighted;
	markDirty();
}

/**
 * The child is synced on every change so it follows this effect's position and highlight.
 */
private void markDirty() {
	this.dirty = true;
	syncChild();
}

/**
 * Computes one scale factor from the time before the cursor, the burst progress and the fade
 * progress. That factor then drives the blend and visibility of every renderer.
 */
private void applyFrame() {
	if (!dirty)
		return;
	dirty = false;

	boolean hilit = highlighted;
	int cx = getX();
	int cy = getY();

	float scale = 1.0f;
	int time = getTime();
	// A negative time means the cursor has not reached its slot yet, so the effect shrinks with
	// distance.
	if (time < 0) {
		if (getPosition() < getTimeline().getTotalLength() / 2) {
			// Linear in the first half of the timeline. With size 100 and time -50, the scale is 1
			// - 50/200 = 0.75.
			float s = (-time) / (float) (size * 2);
			scale = 1.0f - s;
		} else {
			// Cosine ease in the second half. With size 100 and time -50, s is 0.5 and the scale
			// is cos(π/4), about 0.707.
			float s = (-time) / (float) (size * 1);

			if (s < 0.0f)
				s = 0.0f;
			else if (s > 1.0f)
				s = 1.0f;
			scale = (float) Math.cos(s * 3.1415927f / 2.0f);
		}

		if (scale < 0.0f)
			scale = 0.0f;
	}

	// Past 0.8 the highlight is dropped. Before that the scale shrinks linearly; at 0.4 it is
	// halved.
	if (shapeProgress >= 0.0f) {
		if (shapeProgress >= 0.8f) {
			hilit = false;
		} else {
			scale *= (0.8f - shapeProgress) / 0.8f;
		}
	}
	if (progress >= 0.0f) {
		scale *= (1.0f - progress);
	}

	// Lifts renderers five layers while shrinking or when enabled.
	int layerDepth = 0;
	if (scale != 1.0f || this.enabled) {
		layerDepth = 5;
	}

	if (secondaryRenderer != null) {
		if (cx >= 0 && cy >= 0) {
			secondaryRenderer.setPosition(cx - secondaryWidth / 2, cy - secondaryHeight / 2);
		}
		// The second blend argument is the complement of the scale.
		secondaryRenderer.setBlend(scale, 1.0f - scale);
		secondaryRenderer.setLayer(secondaryLayer + layerDepth);
		secondaryRenderer.setEnabled(hilit);
	}

	if (trailRenderer != null) {
		if (cx >= 0 && cy >= 0) {
			// The trail is positioned from the secondary image's size plus the LayerSpec offsets,
			// not from its own size.
			trailRenderer.setPosition(cx - secondaryWidth / 2 + offsetX, cy - secondaryHeight / 2 + offsetY);
		}
		if (trailRenderer.getFrameCount() > 0) {
			if (trailFrame >= 0) {
				if (trailRenderer.getFrame() != trailFrame)
					trailRenderer.setFrame(trailFrame);
			}
		}
		trailRenderer.setBlend(scale, 1.0f - scale);
		trailRenderer.setLayer(trailLayer + layerDepth);
		trailRenderer.setEnabled(hilit);
	}

	if (particles != null) {
		int kfIndex = 0;

		for (int i = 0; i < 2; i++) {
			Renderer pr = (Renderer) particles.get(i);
			if (pr == null)
				continue;

			if (shapeProgress < 0.0f) {
				pr.setEnabled(false);
				continue;
			}

			// Fields are consumed six at a time, so particle 1 reads entries 6..11.
			float delay = KEYFRAMES[kfIndex++];
			float speed = KEYFRAMES[kfIndex++];
			float minScale = KEYFRAMES[kfIndex++];
			float maxScale = KEYFRAMES[kfIndex++];
			float alpha = KEYFRAMES[kfIndex++];
			float fadePoint = KEYFRAMES[kfIndex++];

			// For example, with shapeProgress 0.4, particle 0 gets t = 0.4 / 0.8 = 0.5 and
			// particle 1 gets t = 0.3 / 0.9, about 0.33.
			float t;
			if (shapeProgress < delay)
				t = -1.0f;
			else if (shapeProgress >= delay + speed)
				t = 1.0f;
			else
				t = (shapeProgress - delay) / speed;

			if (t < 0.0f) {
				pr.setEnabled(false);
				continue;
			}

			float pScale = minScale + (maxScale * t);
			// Rounds down to an even size so the centring below is exact. With width 50 and pScale
			// 0.475, 23.75 becomes 22.
			int rw = (int) (particleWidth * pScale) / 2 * 2;
			int rh = (int) (particleHeight * pScale) / 2 * 2;

			if (cx >= 0 && cy >= 0) {
				pr.setPosition(cx - rw / 2, cy - rh / 2);
				pr.setSize(rw, rh);
			}

			int fc = pr.getFrameCount();
			if (fc > 1) {
				// Particle 0 and particle 1 show different frames when the image has more than
				// one.
				pr.setFrame(i % fc);
			}

			float fadeAlpha;
			// After the fade point, alpha falls with 1 - t. For particle 0 at t = 0.5 it is 0.5 /
			// 0.7, about 0.71.
			if (shapeProgress < fadePoint)
				fadeAlpha = t / fadePoint;
			else
				fadeAlpha = (1.0f - t) / (1.0f - fadePoint);

			if (fadeAlpha <= 0.0f) {
				pr.setEnabled(false);
				continue;
			}
			if (fadeAlpha > 1.0f)
				fadeAlpha = 1.0f;

			pr.setBlend(fadeAlpha * alpha, 1.0f);
			pr.setEnabled(highlighted);
		}
	}

	if (overlayA != null || overlayB != null) {
		if (cx >= 0 && cy >= 0 && hilit) {
			if (overlayA != null) {
				overlayA.setBlend(scale, 1.0f - scale);
				overlayA.setEnabled(true);
			}
			if (overlayB != null) {
				overlayB.setBlend(scale, 1.0f - scale);
				overlayB.setEnabled(true);
			}

			// Overlays are placed only when the cursor moves. If placement fails, both are hidden
			// until the next move.
			if (overlayX != cx || overlayY != cy) {
				overlayX = cx;
				overlayY = cy;
				int rx = cx - secondaryWidth / 2;
				int ry = cy - secondaryHeight / 2;

				if (!EffectManager.placeOverlays(overlayA, overlayB,
						getLayoutIndex(), getPosition(), rx, ry)) {
					if (overlayA != null)
						overlayA.setEnabled(false);
					if (overlayB != null)
						overlayB.setEnabled(false);
				}
			}
		} else {
			if (overlayA != null)
				overlayA.setEnabled(false);
			if (overlayB != null)
				overlayB.setEnabled(false);
		}
	}

	// Drawn last so it uses the same scale and layer offset as the rest.
	drawPrimary(hilit, scale, layerDepth);
}

/**
 * Frame-animated image built by applyLayerSpec and freed by releaseOverlays.
 */
private Renderer secondaryRenderer;

private int secondaryTicks;

private int secondaryPhase;

private int secondaryLayer;

private int secondaryWidth;

private int secondaryHeight;

private Renderer overlayA;

private Renderer overlayB;
/**
 * Last cursor position used for overlay placement, or -1 to force the next placement.
 */
public int overlayX;
public int overlayY;

private int overlayLayer;
private int overlayWidth;
private int overlayHeight;

private int overlayBWidth;
private int overlayBHeight;

private Renderer trailRenderer;
public int offsetX;
public int offsetY;
/**
 * Trail frame to show, or -1 after reuse so no frame is forced.
 */
public int trailFrame;
private int trailLayer;
private int trailWidth;
private int trailHeight;

/**
 * Holds up to two particle renderers keyed 0 and 1. It is null when the spec has no particle
 * image.
 */
private RendererSet particles;

private int particleLayer;

private int particleWidth;

private int particleHeight;

private ResourceStream endSound;

// frame animation: play forward, hold the last frame, play backward, wait on the first frame
private void stepSecondary(int dt, int period, int hold) {
	if (secondaryRenderer == null)
		return;
	int fc = secondaryRenderer.getFrameCount();
	if (fc <= 0)
		return;

	secondaryTicks += dt;

	int oldFrame = secondaryRenderer.getFrame();
	int newFrame = oldFrame;
	int prevPhase;
	// Repeats until the phase stops changing, so a large dt can pass through several phases in one
	// call. For example, with 4 frames, period 100 and 420 ticks, phase 0 computes frame 4, moves
	// to phase 1 and keeps 20 ticks.
	while (true) {
		prevPhase = secondaryPhase;
		switch (secondaryPhase) {
		case PHASE_START:
			newFrame = secondaryTicks / period;
			if (newFrame >= fc) {
				secondaryPhase++;
				secondaryTicks %= period;
			}
			break;
		case PHASE_START + 1:
			newFrame = fc - 1;
			if (secondaryTicks >= 0) {
				secondaryPhase++;
				secondaryTicks %= period;
			}
			break;
		case PHASE_START + 2:
			newFrame = fc - 1 - (secondaryTicks / period);
			if (newFrame < 0) {
				secondaryPhase++;
				secondaryTicks %= period;
			}
			break;
		case 3:
			newFrame = 0;
			// The wait on frame 0 lasts hold ticks. The first wait uses the random count set in
			// applyLayerSpec.
			if (secondaryTicks >= hold) {
				secondaryPhase = PHASE_START;
				secondaryTicks %= period;
			}
			break;
		default:
			break;
		}
		if (prevPhase == secondaryPhase) {
			break;
		}
	}

	if (oldFrame != newFrame) {
		secondaryRenderer.setFrame(newFrame);
	}
}

public int getSecondaryLayer() {
	if (secondaryRenderer == null)
		return 0;
	return secondaryRenderer.getLayer();
}

protected void refresh() {
	super.refresh();
	markDirty();
}

/**
 * The caller gets a pooled instance tied to its owner. It has no type or renderers until configure
 * runs.
 */
public static PooledEffect obtain(EffectSpec owner) {
	PooledEffect p = (PooledEffect) POOL.acquire();
	p.owner = owner;
	return p;
}

public void delete() {
	POOL.release(this);
}

/**
 * Restores the defaults that configure and applyFrame rely on. index -1 makes applyLayerSpec
 * refuse to run before configure sets a real index.
 */
public void reuse() {
	super.reuse();
	this.size = 1;
	this.type = TYPE_NONE;
	this.index = -1;
	this.row = -1;
	this.spawnCount = 0;
	this.enabled = true;
	this.started = false;
	this.highlighted = false;
	this.dirty = false;
	this.overlayX = -1;
	this.overlayY = -1;
	this.offsetX = 0;
	this.offsetY = 0;
	this.trailFrame = -1;
	this.timed = false;
}

/**
 * Renderers, sounds and the child are released before the base class recycles, so nothing stays
 * attached to a pooled instance.
 */
public void recycle() {
	releaseOverlays();
	releaseRenderers();
	releaseChild();
	super.recycle();
}

/**
 * Converts the checked ClassNotFoundException into the unchecked NoClassDefFoundError.
 */
static Class loadClass(String s) {
	try {
		return Class.forName(s);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
