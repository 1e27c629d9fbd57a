/*
 * Plays one configured sound for a pooled scene widget. activate() builds a fresh render handle
 * from the SoundWidgetConfig attributes. Two flags decide what the handle does: active records
 * that the sound was started, and enabled controls whether the handle may actually run. Start,
 * stop and enable calls only reach the handle when both flags allow it. Instances come from a
 * shared ObjectPool through obtain() and go back through delete(). reuse() resets the flags and
 * recycle() releases the handle.
 */
package app.widget;

import app.core.Lifecycle;
import app.scene.Widget;
import engine.scene.base.RecyclableBase;
import app.widget.config.SoundWidgetConfig;

import neat.system.graphics.renderer.RenderHandle;

public class SoundWidget extends Widget implements Lifecycle {
    
    /**
     * Shared pool behind obtain() and delete(); built once in the static initializer from
     * classRef.
     */
    private static neat.system.ObjectPool pool;
    private static Class classRef;
    /**
     * Filled by the static initializer; messages[0] prefixes the exception text in readAttributes.
     */
    private static String[] messages;

    // state
    private boolean active;
    /**
     * Reset to true by reuse(), so a reused widget starts enabled but not started.
     */
    private boolean enabled;
    private RenderHandle handle = null;
    
    // methods
    private void loadSound() {
        // active is saved first because releaseSound() calls stopSound(), which clears it;
        // startSound() would otherwise see nothing to restart on the new handle.
        boolean wasActive;
        wasActive = active;
        releaseSound();
        neat.system.graphics.renderer.Scene renderScene;
        renderScene = scene.getRenderScene();
        SoundWidgetConfig configuration;
        // readAttributes throws for anything that is not a SoundWidgetConfig, so this cast depends
        // on that earlier check.
        configuration = (SoundWidgetConfig)getAttributes();
        if(configuration.sound != null) { // only when a sound is configured
            neat.system.audio.SurfaceKey surface;
            surface = (neat.system.audio.SurfaceKey)scene.getService(neat.system.audio.SurfaceKey.KEY);
            handle = renderScene.createHandle();
            handle.load(surface, configuration.sound, scene.getContext());
        }
        // Restarts even when no sound was configured: handle stays null, so only the active flag
        // is set again.
        if(wasActive) startSound();
    }
    
    private void releaseSound() { // clear the sound state
        // Stops playback while the handle is still held, then hands the handle back to the render
        // scene and clears the reference.
        stopSound();
        if(handle != null) {
            scene.getRenderScene().releaseHandle(handle);
            handle = null;
        }
    }
    
    private void advance(int duration) {
        
    }
    
    public void startSound() {
        if(active) return;
        // A disabled widget still records the start, so a later setSoundEnabled(true) starts the
        // handle.
        if(handle != null && enabled) handle.start();
        active = true;
    }
    
    public void stopSound() {
        if(active == false) return;
        active = false;
        // The flag is cleared whether or not a handle exists, so isSoundStarted() reports false
        // even for a widget with no sound.
        if(handle != null && enabled) handle.stop();
    }
    
    public boolean isSoundStarted() {
        return active;
    }
    
    public boolean isSoundPlaying() {
        if(active == false) return false;
        // Example: started but disabled gives false here while isSoundStarted() still gives true.
        if(handle == null || enabled == false) return false;
        return handle.isRunning();
    }
    
    public void setSoundEnabled(boolean state) {
        if(enabled == state) return;
        enabled = state;
        // Only a started widget with a handle has its playback switched; otherwise just the flag
        // changes and takes effect on the next startSound().
        if(handle == null || active == false) return;
        if(state) handle.start();
        else handle.stop();
    }
    
    protected void readAttributes(RecyclableBase attributes) {
        super.readAttributes(attributes);
        // Called with the widget's attribute object; any other type fails fast with messages[0]
        // followed by the attribute's string form.
        if((attributes instanceof SoundWidgetConfig) == false) throw new RuntimeException(messages[0] + attributes);
    }
    
    // system messages
    public void activate() {
        loadSound();
    }
    
    public void update(int duration) {
        advance(duration);
    }

    // static methods
    public static SoundWidget obtain() {
        return (SoundWidget)pool.obtain();
    }
    
    // delete
    public void delete() {
        pool.release(this);
    }
    
    // reuse
    public void reuse() {
        super.reuse();
        active = false;
        enabled = true;
    }
    
    /**
     * Releases the handle before the base class recycles, while scene is still available for
     * releaseHandle.
     */
    public void recycle() {
        releaseSound();
        super.recycle();
    }
    
    static {
        String[] strings;
        strings = new String[2];
        strings[0] = decodeString("".toCharArray());
        strings[1] = decodeString("".toCharArray());
        messages = strings;
        Class builtClass;
        // Takes classRef if it is set, otherwise stores SoundWidget.class, so the pool creates
        // instances of that class.
        if(classRef != null) builtClass = classRef;
        else builtClass = classRef = SoundWidget.class;
        pool = new neat.system.ObjectPool(builtClass);
    }
    
    /**
     * Turns a missing class into a NoClassDefFoundError that carries the lookup message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    // text security
    private static String decodeString(final char[] chars) {
        // Turns each char in place by XOR with a value picked by index % 5 from a five-value
        // cycle, then returns the interned string; an empty array returns at once.
        int limit = chars.length;
        int index = 0;
        // For a one-char array the first bounds check is skipped, but the single char is still
        // transformed before the next check ends the loop.
        boolean check = limit != 1;
        while(true) {
            if(check) {
                if(limit <= index) {
                    return new String(chars).intern();
                }
                check = false;
                continue;
            }
            int next;
            switch(index % 5) {
                case 0: {
                    next = 24;
                    break;
                }
                case 1: {
                    next = 69;
                    break;
                }
                case 2: {
                    next = 1;
                    break;
                }
                case 3: {
                    next = 60;
                    break;
                }
                default: {
                    next = 109;
                    break;
                }
            }
            chars[index] = (char)(chars[index] ^ next);
            ++index;
            check = true;
        }
    }
    
}
