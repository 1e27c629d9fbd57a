package app.pool2;

import neat.dump.Node;

public class CardToken extends Node {
}
