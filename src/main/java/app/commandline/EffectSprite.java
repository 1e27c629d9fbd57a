/*
 * Runs one pooled visual effect through a cycle of fading in, staying active, fading out and going
 * idle. load builds the effect: it reads the EffectInfo from the scene node and the PooledMetrics
 * attached by setData, then creates the base, overlay and shadow sprites, a text label and an
 * optional particle emitter. Each update call advances the state, ramps the volume of a sound that
 * starts when fade-in completes, and refreshes the host. Nothing is shown until the first update
 * after load, because applyVisibility requires the updated flag. Instances come from a static
 * ObjectPool through obtain and go back to it through delete; recycle also destroys the emitter,
 * which reset only stops.
 */
package app.commandline;

import app.commandline.pool.EffectInfo;
import app.pool.PooledMetrics;
import app.scene.Cursor;
import app.scene.ParticleListener;
import app.scene.ParticleSystem;
import app.ui.text.SpriteSheet;
import app.ui.text.TextWidget;
import app.widget.KeyHandler;
import app.widget.Resettable;
import app.widget.TapHandler;
import engine.scene.base.RecyclableBase;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;
import neat.system.audio.PooledInputEvent;
import neat.system.audio.PooledMouseEventC;
import neat.system.graphics.renderer.Canvas;
import neat.system.graphics.renderer.Sprite;

/*
**A particle effect that fades in, holds and fades out, with particles and a sound if it has them
*/
public class EffectSprite extends Poolable implements Resettable, TapHandler, ParticleListener, Stepper, KeyHandler {
    /**
     * Message prefixes for the exceptions thrown by load and setData, indexed 0 to 2, filled once
     * in the static initializer.
     */
    private static String[] strings;
    /**
     * Shared pool behind obtain, getScene and delete.
     */
    private static ObjectPool pool;
    /**
     * Effect states, visited in the order idle, fading in, active, fading out and back to idle;
     * reset always returns to idle.
     */
    private static final int STATE_IDLE=0;

    private static final int STATE_FADING_IN=1;

    private static final int STATE_ACTIVE=2;

    private static final int STATE_FADING_OUT=3;

    /**
     * Sound phases are tracked apart from the effect state, because a sound starts only on
     * entering active and may still be fading when the effect state changes.
     */
    private static final int PHASE_IDLE=0;

    private static final int PHASE_SOUND_IN=1;

    private static final int PHASE_SOUND_ACTIVE=2;

    private static final int PHASE_SOUND_OUT=3;

    private int state;

    private boolean visible;

    /**
     * Stays false from load until the first advance, and applyVisibility ANDs it in, so a freshly
     * loaded effect is not drawn before its first frame of progress.
     */
    private boolean updated;

    private Sprite baseSprite = null;

    /**
     * Base position from data.value1 and value2, before the EffectInfo offset is added.
     */
    private int baseX;

    private int baseY;

    private Sprite overlaySprite = null;

    private int overlayX;

    private int overlayY;

    private SpriteSheet labelFont = null;

    private TextWidget label = null;

    private Sprite shadowSprite = null;

    /**
     * A non-null value marks the effect as loaded; isLoaded, isActive, startFadeOut and the sound
     * methods all test it.
     */
    private EffectInfo effectInfo;

    /**
     * Time passed to update since the current state began; every state change sets it back to 0,
     * and step also reads it.
     */
    private int elapsed;

    private ParticleSystem emitter = null;

    private ResourceStream sound = null;

    private int soundPhase;

    /**
     * Time accumulated within the current sound phase; it is reset when a phase begins.
     */
    private int phaseTime;

    /**
     * Only used as the starting volume of 0 in startSound; updateSound computes later volumes
     * directly.
     */
    private float phaseProgress;

    public EffectSprite() {
    }

    /**
     * Frees everything load created and returns to idle. The emitter is only stopped, not
     * destroyed, so load's emitter == null check reuses it later; recycle destroys it.
     */
    public void reset() {
        this.state = STATE_IDLE;
        this.updated = false;
        if (this.baseSprite != null) {
            this.host.removeSprite(this.baseSprite);
            this.baseSprite = null;
        }

        if (this.overlaySprite != null) {
            this.host.removeSprite(this.overlaySprite);
            this.overlaySprite = null;
        }

        if (this.label != null) {
            this.label.remove(this.host);
            this.label = null;
        }

        if (this.shadowSprite != null) {
            this.host.removeSprite(this.shadowSprite);
            this.shadowSprite = null;
        }

        if (this.labelFont != null) {
            this.labelFont.delete();
            this.labelFont = null;
        }

        if (this.effectInfo != null) {
            this.effectInfo.delete();
            this.effectInfo = null;
        }

        if (this.emitter != null) {
            this.emitter.stop();
        }

        this.releaseSound();
    }

    public void clear() {
        this.reset();
    }

    /**
     * Re-applies visibility only on an actual change.
     */
    public void setVisible(boolean value) {
        if (this.visible != value) {
            this.visible = value;
            this.applyVisibility();
        }
    }

    public boolean isVisible() {
        return this.visible;
    }


    /**
     * A null node is ignored. reset runs first, so resources from any earlier load are released
     * before new ones are created.
     */
    public void load(SceneNode info) {
        if (info != null) {
            this.reset();
            // setData rejects any other data type, so this cast holds.
            PooledMetrics data = (PooledMetrics) this.getData();
            Node infoNode = info.getContent();
            if (infoNode instanceof EffectInfo) {
                this.effectInfo = (EffectInfo) infoNode;
                if (data.node1 != null) {
                    this.baseSprite = this.host.createSprite(data.node1);
                    this.baseX = data.value1;
                    this.baseY = data.value2;
                    if (this.baseSprite != null) {
                        this.baseSprite.setPosition(this.baseX + this.effectInfo.offsetX, this.baseY + this.effectInfo.offsetY);
                        this.baseSprite.setVisible(false);
                        // A negative layer keeps the default layers. Otherwise the parts stack
                        // from the given layer: emitter at layer, label at +1, base and shadow at
                        // +2, overlay at +3.
                        if (this.effectInfo.layer >= 0) {
                            this.baseSprite.setLayer(this.effectInfo.layer + 2);
                        }
                    }
                }

                if (data.node2 != null) {
                    this.overlaySprite = this.host.createSprite(data.node2);
                    this.overlayX = data.value3;
                    this.overlayY = data.value4;
                    if (this.overlaySprite != null) {
                        this.overlaySprite.setPosition(this.overlayX + this.effectInfo.offsetX, this.overlayY + this.effectInfo.offsetY);
                        this.overlaySprite.setVisible(false);
                        if (this.effectInfo.layer >= 0) {
                            this.overlaySprite.setLayer(this.effectInfo.layer + 3);
                        }
                    }
                }

                // Naming a font node makes the font mandatory; a failed load throws rather than
                // silently skipping the label.
                if (data.node3 != null) {
                    this.labelFont = this.host.loadFont(data.node3);
                    if (this.labelFont == null) {
                        throw new RuntimeException(strings[1] + data.node3);
                    }
                }

                // The label needs a font, text and a base sprite. It is centred vertically on the
                // base sprite. For example, with base y 100 and height 40, line height 16 and zero
                // offsets, y = 100 + 20 - 8 = 112.
                if (this.labelFont != null && this.effectInfo.text != null && this.baseSprite != null) {
                    this.label = this.labelFont.createText(this.host);
                    this.label.hide(this.host);
                    int parentX = this.baseSprite.getX();
                    int parentY = this.baseSprite.getY();
                    int parentWidth = this.baseSprite.getWidth();
                    int parentHeight = this.baseSprite.getHeight();
                    this.label.setBounds(this.host, parentX, parentY, parentWidth, parentHeight);
                    this.label.setPosition(this.host, parentX + this.effectInfo.textOffsetX, parentY + this.effectInfo.textOffsetY + this.baseSprite.getHeight() / 2 - this.labelFont.getLineHeight() / 2 + data.value5);
                    if (this.effectInfo.layer >= 0) {
                        this.label.setLayer(this.host, this.effectInfo.layer + 1);
                    } else {
                        // Without an explicit layer, the label sits one layer below the base
                        // sprite.
                        this.label.setLayer(this.host, this.baseSprite.getLayer() - 1);
                    }

                    this.label.setText(this.host, this.effectInfo.text);
                }

                // The shadow is offset from the base sprite's actual position, which already
                // includes the effect offset.
                if (this.effectInfo.shadow != null && this.baseSprite != null) {
                    this.shadowSprite = this.host.createSprite(this.effectInfo.shadow);
                    if (this.shadowSprite != null) {
                        this.shadowSprite.setPosition(this.baseSprite.getX() + this.effectInfo.shadowOffsetX, this.baseSprite.getY() + this.effectInfo.shadowOffsetY);
                        this.shadowSprite.setVisible(false);
                        if (this.effectInfo.layer >= 0) {
                            this.shadowSprite.setLayer(this.effectInfo.layer + 2);
                        }
                    }
                }

                // The emitter is created at most once per instance, and only when the owner
                // enables particles. It is not started here; advance starts it when fade-in ends.
                if (this.emitter == null && this.getOwner().particlesEnabled() && data.node4 != null) {
                    this.emitter = this.host.createEmitter(data.node4, this);
                    if (this.effectInfo.layer >= 0) {
                        this.emitter.setLayer(this.effectInfo.layer);
                    }
                }

                // Enters fading in with elapsed at 0 and updated false, so the applyVisibility
                // call below keeps every part hidden.
                this.state = STATE_FADING_IN;
                this.updated = false;
                this.elapsed = 0;
                ActionWidget actionWidget = this.getOwner().getActionWidget();
                if (actionWidget != null) {
                    actionWidget.updateVisual();
                }

                this.applyVisibility();
            } else {
                throw new RuntimeException(strings[0] + info);
            }
        }
    }

    /**
     * Returns true only when it actually switches to fading out. It returns false when nothing is
     * loaded, the effect is idle, or it is already fading out, so repeated calls do not restart
     * the fade.
     */
    public boolean startFadeOut() {
        if (this.effectInfo != null && this.state != STATE_IDLE) {
            if (this.state != STATE_FADING_OUT) {
                this.state = STATE_FADING_OUT;
                this.elapsed = 0;
                if (this.emitter != null) {
                    this.emitter.stop();
                }

                this.beginFadeOut();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Called from handleTap. A negative activeDuration means the effect is never dismissed this
     * way, and a non-negative minActiveTime blocks dismissal until that much active time has
     * passed.
     */
    private boolean checkAutoFadeOut() {
        if (this.state != STATE_ACTIVE) {
            return false;
        } else {
            if (this.effectInfo != null) {
                if (this.effectInfo.activeDuration < 0) {
                    return false;
                }

                if (this.effectInfo.minActiveTime >= 0 && this.elapsed < this.effectInfo.minActiveTime) {
                    return false;
                }
            }

            return this.startFadeOut();
        }
    }

    public boolean isLoaded() {
        return this.effectInfo != null;
    }

    public boolean isActive() {
        if (this.effectInfo == null) {
            return false;
        } else {
            return this.state == STATE_ACTIVE;
        }
    }

    /**
     * Without a base sprite, the effect is reset at once instead of animating.
     */
    private void advance(int delta) {
        if (this.effectInfo != null) {
            if (this.baseSprite == null) {
                this.reset();
            } else {
                this.elapsed += delta;
                this.updated = true;
                // Setting updated before applyVisibility is what first reveals the sprites after
                // load.
                this.applyVisibility();
                PooledMetrics data = (PooledMetrics) this.getData();
                if (this.state == STATE_FADING_IN) {
                    // A non-negative fadeInDuration overrides the default from data.value6;
                    // fade-out likewise uses fadeOutDuration or data.value7.
                    int duration = data.value6;
                    if (this.effectInfo.fadeInDuration >= 0) {
                        duration = this.effectInfo.fadeInDuration;
                    }

                    // For example, with duration 200 and elapsed 50, progress is 0.25. Once
                    // elapsed reaches 200, progress snaps to 1, the state turns active, and the
                    // emitter and sound start. A duration of 0 with a non-negative delta goes
                    // straight to active, so the division below is not reached.
                    if (this.elapsed >= duration) {
                        this.applyProgress(1.0F);
                        this.state = STATE_ACTIVE;
                        this.elapsed = 0;
                        if (this.emitter != null) {
                            this.emitter.start();
                        }

                        this.startSound();
                    } else {
                        this.applyProgress((float) this.elapsed / (float) duration);
                    }
                } else if (this.state == STATE_ACTIVE) {
                    // Holds until activeDuration elapses; a negative activeDuration holds until
                    // startFadeOut is called from elsewhere.
                    if (this.elapsed < this.effectInfo.activeDuration || this.effectInfo.activeDuration < 0) {
                        return;
                    }

                    this.state = STATE_FADING_OUT;
                    this.elapsed = 0;
                    if (this.emitter != null) {
                        this.emitter.stop();
                    }

                    this.beginFadeOut();
                } else if (this.state == STATE_FADING_OUT) {
                    int duration = data.value7;
                    if (this.effectInfo.fadeOutDuration >= 0) {
                        duration = this.effectInfo.fadeOutDuration;
                    }

                    // The end of fade-out calls reset, which also releases the sound even if its
                    // own fade-out has not finished.
                    if (this.elapsed >= duration) {
                        this.state = STATE_IDLE;
                        this.reset();
                        return;
                    }

                    // Progress falls from 1 to 0; with duration 400 and elapsed 100 it is 0.75.
                    this.applyProgress(1.0F - (float) this.elapsed / (float) duration);
                }

            }
        }
    }

    /**
     * Both center getters return 0 when no base sprite exists.
     */
    public int getCenterX() {
        return this.baseSprite == null ? 0 : this.baseSprite.getX() + this.baseSprite.getWidth() / 2;
    }

    public int getCenterY() {
        return this.baseSprite == null ? 0 : this.baseSprite.getY() + this.baseSprite.getHeight()/2;
    }

    /**
     * Computes (visible or alwaysVisible) and updated, so alwaysVisible overrides the visible flag
     * but never the wait for the first update.
     */
    private void applyVisibility() {
        boolean show = this.visible;
        if (this.effectInfo != null && this.effectInfo.alwaysVisible) {
            show |= true;
        }

        show &= this.updated;
        if (this.baseSprite != null) {
            this.baseSprite.setVisible(show);
        }

        if (this.overlaySprite != null) {
            this.overlaySprite.setVisible(show);
        }

        if (this.label != null) {
            if (show) {
                this.label.show(this.host);
            } else {
                this.label.hide(this.host);
            }

        }

        if (this.shadowSprite != null) {
            this.shadowSprite.setVisible(show);
        }
    }

    /**
     * For progress p, the base and shadow get the range (p, 1-p), the overlay gets (-p, 1) and the
     * label gets (p, 1-p). The clamp to 1 applies only when p is below 0. For example, p = 0.25
     * gives the base (0.25, 0.75).
     */
    private void applyProgress(float progress) {
        float decreaseFraction = progress;
        float remainingFraction = 1.0F - progress;
        float increaseFraction = remainingFraction;
        if (increaseFraction > 1.0F) {
            increaseFraction = 1.0F;
        }

        if (this.baseSprite != null) {
            this.baseSprite.setRange(decreaseFraction, increaseFraction);
        }

        if (this.overlaySprite != null) {
            this.overlaySprite.setRange(-decreaseFraction, 1.0F);
        }

        if (this.label != null) {
            this.label.setRange(this.host, decreaseFraction, remainingFraction);
        }

        if (this.shadowSprite != null) {
            this.shadowSprite.setRange(decreaseFraction, increaseFraction);
        }

    }

    /**
     * Any previous sound is released first. If the owner yields no player, the new sound is
     * released again and the phase stays idle; otherwise playback starts at volume 0 and
     * updateSound ramps it up.
     */
    private void startSound() {
        this.releaseSound();
        if (this.effectInfo == null) {
            return;
        } else if (this.effectInfo.sound == null) {
            return;
        } else {
            this.sound = this.effectInfo.sound.open();
            this.soundPhase = PHASE_SOUND_IN;
            this.phaseTime = 0;
            this.phaseProgress = 0.0F;
            Cursor player = this.getOwner().getPlayer(this.sound);
            if (player != null) {
                player.setVolume(this.phaseProgress);
                player.play();
            } else {
                this.releaseSound();
            }
        }
    }

    /**
     * Only switches the phase; updateSound performs the ramp down. The state is set before this
     * call, so the idle check passes whenever a sound is open.
     */
    private void beginFadeOut() {
        if (this.effectInfo == null) {
            this.releaseSound();
        } else if (this.sound != null && this.state != STATE_IDLE) {
            this.soundPhase = PHASE_SOUND_OUT;
            this.phaseTime = 0;
        }
    }

    /**
     * Always sets the phase to idle, even when no stream is open.
     */
    private void releaseSound() {
        if (this.sound != null) {
            Cursor handle = this.getOwner().getPlayer(this.sound);
            if (handle != null) {
                handle.stop();
            }

            this.sound.delete();
            this.sound = null;
        }

        this.soundPhase = PHASE_IDLE;
    }

    /**
     * Runs after advance in update, so an effect reset during this frame already has no sound and
     * skips this.
     */
    private void updateSound(int delta) {
        if (this.sound != null && this.state != STATE_IDLE) {
            if (this.effectInfo == null) {
                this.releaseSound();
            } else {
                Cursor handle = this.getOwner().getPlayer(this.sound);
                if (handle == null) {
                    this.releaseSound();
                } else {
                    float volume;
                    switch (this.soundPhase) {
                        case PHASE_SOUND_IN:
                            this.phaseTime += delta;
                            // With soundFadeIn 500 and phaseTime 125, the volume is 0.25. A
                            // soundFadeIn of 0 goes to full volume on the first step.
                            if (this.phaseTime >= this.effectInfo.soundFadeIn) {
                                this.soundPhase = PHASE_SOUND_ACTIVE;
                                volume = 1.0F;
                            } else {
                                volume = (float) this.phaseTime / (float) this.effectInfo.soundFadeIn;
                                if (volume > 1.0F) {
                                    volume = 1.0F;
                                }
                            }

                            handle.setVolume(volume);
                            break;
                        // The active phase leaves the volume where the fade-in ended.
                        case PHASE_SOUND_ACTIVE:
                        default:
                            break;
                        case PHASE_SOUND_OUT:
                            this.phaseTime += delta;
                            // With soundFadeOut 400 and phaseTime 300, the volume is 0.25. On
                            // reaching the end, the sound is released instead of being left at
                            // zero volume.
                            if (this.phaseTime >= this.effectInfo.soundFadeOut) {
                                this.releaseSound();
                            } else {
                                volume = 1.0F - (float) this.phaseTime / (float) this.effectInfo.soundFadeOut;
                                if (volume < 0.0F) {
                                    volume = 0.0F;
                                }

                                handle.setVolume(volume);
                            }
                    }

                }
            }
        }
    }

    /**
     * The data is stored before the check, and any type other than PooledMetrics throws, because
     * load, advance and step cast getData to it.
     */
    protected void setData(RecyclableBase data) {
        super.setData(data);
        if (!(data instanceof PooledMetrics)) {
            throw new RuntimeException(strings[2] + data);
        }
    }

    public void release(){

    }

    /**
     * The order matters: state and visuals advance first, then the sound follows the possibly new
     * state, then the host refreshes.
     */
    public void update(int delta) {
        this.advance(delta);
        this.updateSound(delta);
        this.host.refresh(this, delta);
    }

    public void register() {
        this.host.register(this);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Only this effect's own emitter reference is dropped, which lets a later load create a new
     * one.
     */
    public void onParticlesFinished(ParticleSystem system) {
        if (this.emitter == system) {
            this.emitter = null;
        }

    }

    /**
     * Moves the particle spawn point. x sweeps across the base sprite, widened by margin on each
     * side, as elapsed approaches data.value8, and y is a random offset over the widened height.
     * For example, with x 100, width 50, margin 10 and eased 0.5, x = 90 + 35 = 125. At the end of
     * the sweep, the emitter stops and the effect may fade out.
     */
    public void step(Canvas spawn, int margin) {
        if (this.baseSprite != null) {
            float eased = 0.0F;
            PooledMetrics data = (PooledMetrics) this.getData();
            if (this.elapsed >= data.value8) {
                eased = 1.0F;
                if (this.emitter != null) this.emitter.stop();
                if (this.effectInfo != null && this.effectInfo.fadeOutOnComplete) {
                    this.startFadeOut();
                }
            } else {
                eased = (float) this.elapsed / (float) data.value8;
            }

            spawn.moveTo(this.baseSprite.getX() - margin + (int) (eased * (float) (this.baseSprite.getWidth() + margin * 2)), this.baseSprite.getY() - margin + this.host.random(this.baseSprite.getHeight() + margin * 2));
        }
    }

    /**
     * A tap may dismiss the effect but is never consumed.
     */
    public boolean handleTap(PooledMouseEventC event) {
        this.checkAutoFadeOut();
        return false;
    }

    public boolean handleKey(PooledInputEvent event) {
        return false;
    }

    /**
     * Both factory methods take an instance from the shared pool.
     */
    public static EffectSprite obtain() {
        return (EffectSprite) pool.obtain();
    }

    public static EffectSprite getScene() {
        return obtain();
    }

    public void delete() {
        pool.release(this);
    }

    /**
     * Clears both flags, so a reused instance starts hidden.
     */
    public void reuse() {
        super.reuse();
        this.visible = false;
        this.updated = false;
    }

    /**
     * Unlike reset, this also destroys the emitter before handing off to the base class.
     */
    public void recycle() {
        this.reset();
        if (this.emitter != null) {
            this.host.destroyEmitter(this.emitter);
            this.emitter = null;
        }

        super.recycle();
    }

    private static Class cachedClass;
    /**
     * A missing class surfaces as NoClassDefFoundError, carrying the original message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // decodes a string with a key that cycles over the character positions
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        // XOR is its own inverse, so applying the same key cycle again restores the input.
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    static {
        // Builds the message table and this class's pool once, when the class is loaded.
        String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        strings = decoded;
        pool = new ObjectPool(EffectSprite.class);
    }
}
