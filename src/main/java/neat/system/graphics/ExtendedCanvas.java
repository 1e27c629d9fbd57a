package neat.system.graphics;

/**
 * A canvas with the extended drawing of newer Java versions.
 */
public class ExtendedCanvas
extends AppCanvas {
}
