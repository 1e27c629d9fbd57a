package app.scene;

import app.commandline.Stepper;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Canvas;

/**
 * A particle emitter: while it runs, its stepper moves the spawn canvas,
 * where the particles show.
 */
public class ParticleSystem implements Poolable {
	private static ObjectPool pool = new ObjectPool(ParticleSystem.class);

	private Stepper stepper;
	private Canvas spawn;
	private boolean running;
	private int layer;

	public static ParticleSystem obtain(Stepper stepper, Canvas spawn) {
		ParticleSystem system = (ParticleSystem) pool.obtain();
		system.stepper = stepper;
		system.spawn = spawn;
		// The spawn canvas stays hidden until start, so a new emitter shows nothing.
		spawn.setVisible(false);
		return system;
	}

	public void start() {
		running = true;
		spawn.setVisible(true);
	}

	public void stop() {
		running = false;
		spawn.setVisible(false);
	}

	public boolean isRunning() {
		return running;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public Stepper getStepper() {
		return stepper;
	}

	public Canvas getSpawn() {
		return spawn;
	}

	/** Lets the stepper move the spawn point, margin pixels around its sweep. */
	public void update(int margin) {
		// A stopped emitter does not step, so its spawn canvas keeps its place.
		if (running)
			stepper.step(spawn, margin);
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		running = false;
	}

	/**
	 * Only references are dropped; the handler destroys the canvas before deleting the emitter.
	 */
	public void recycle() {
		stepper = null;
		spawn = null;
	}
}
