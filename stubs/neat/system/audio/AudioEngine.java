// Stand-in for the audio engine that reads texts aloud: a text plays for one update a character; there is no sound output.
package neat.system.audio;

import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.system.Host;
import neat.system.Service;

public class AudioEngine extends Service {
    public static final Object SERVICE_KEY = AudioEngine.class;

    private ResourceStream playing = null;
    private int remaining;
    private boolean error;

    public AudioEngine(Host host) {
        super(host);
    }

    public void play(ResourceStream text, boolean loop) {
        flush();
        error = text == null;
        if (!error) {
            playing = text.copy();
            remaining = text.length();
        }
    }

    public void update() {
        if (remaining > 0) {
            remaining--;
        }
    }

    public boolean isPlaying() {
        return remaining > 0;
    }

    public boolean hasError() {
        return error;
    }

    /** Adds the text to pending while it still plays. */
    public void collect(ResourceStream text, ReferenceTracker pending) {
        if (isPlaying() && playing.equals(text)) {
            pending.add(playing);
        }
    }

    public void flush() {
        remaining = 0;
        if (playing != null) {
            playing.delete();
            playing = null;
        }
    }
}
