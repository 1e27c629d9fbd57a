// Stand-in for the renderer's sound handle: keeps the sound it loaded and whether it runs; there is no sound output.
package neat.system.graphics.renderer;

import neat.codec.ResourceStream;
import neat.system.audio.SurfaceKey;

public class RenderHandle extends Handle {
    private ResourceStream sound;
    private boolean running;

    public void load(SurfaceKey surface, ResourceStream sound, Object context) {
        this.sound = sound.copy();
        running = false;
    }

    public void start() {
        running = sound != null;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
