package neat.codec.dump;

import neat.dump.Node;

public class BoundsNode extends Node {
}
