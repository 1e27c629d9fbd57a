package app.commandline;

public interface Stepper
{ public abstract void step(Canvas canvas, int deltaTime); }
