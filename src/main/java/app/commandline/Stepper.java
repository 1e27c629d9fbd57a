/*
 * Declares one callback, step, taking a Canvas and an int margin.
 */
package app.commandline;

import neat.system.graphics.renderer.Canvas;

public interface Stepper
{ public abstract void step(Canvas spawn, int margin); }
