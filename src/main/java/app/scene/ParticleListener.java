package app.scene;

/**
 * Told when a particle system has stopped and its particles are gone.
 */
public interface ParticleListener {
	/**
	 * The finished system is passed in, so one listener can serve several.
	 */
	public void onParticlesFinished(ParticleSystem system);
}
