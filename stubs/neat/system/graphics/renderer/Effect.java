// Stand-in for the renderer's effect: keeps the media service, name, depth and direction.
package neat.system.graphics.renderer;

import neat.codec.ResourceStream;
import neat.system.media.MediaService;

public class Effect {
    public MediaService media;
    public ResourceStream name;
    public int depth;
    public boolean bidirectional;

    public static Effect create(MediaService media, ResourceStream name, int depth) {
        return create(media, name, depth, false);
    }

    public static Effect create(MediaService media, ResourceStream name, int depth, boolean bidirectional) {
        Effect effect = new Effect();
        effect.media = media;
        effect.name = name;
        effect.depth = depth;
        effect.bidirectional = bidirectional;
        return effect;
    }
}
