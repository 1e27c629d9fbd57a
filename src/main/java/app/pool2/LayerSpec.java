/*
 * Pooled node that owns eight sub-specs, a cell size, eighteen sprite nodes in row, trail,
 * particle and overlay groups, an offset and an end sound. recycle deletes and clears every
 * reference before the base cleanup, while reuse resets the numbers.
 */
package app.pool2;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class LayerSpec extends Node {

	private static ObjectPool pool = new ObjectPool(LayerSpec.class);

	public PooledEmitter rangeSpec = null;
	public ImageTile shapeSpec = null;
	public PooledLayer frameSpec = null;
	public SlotReel sequenceSpec = null;
	public ScoreBadge timedSpec = null;
	public PooledBuffer countSpec = null;
	public IndexSpec indexSpec = null;
	public MarkerSpec markerSpec = null;

	public int cellSize;

	public SceneNode rowImage0 = null;
	public SceneNode rowImage1 = null;
	public SceneNode rowImage2 = null;
	public SceneNode rowImage3 = null;
	public SceneNode rowImage4 = null;
	public SceneNode trailImage0 = null;
	public SceneNode trailImage1 = null;
	public SceneNode trailImage2 = null;
	public SceneNode trailImage3 = null;
	public SceneNode trailImage4 = null;
	public SceneNode particleImage0 = null;
	public SceneNode particleImage1 = null;
	public SceneNode particleImage2 = null;
	public SceneNode particleImage3 = null;
	public SceneNode particleImage4 = null;
	public SceneNode overlayImageA = null;
	public SceneNode overlayImageB = null;

	public int offsetX;
	public int offsetY;

	public SceneNode particleImage = null;
	public ResourceStream endSound = null;

	public static Node newShadow() {
		return (Node)pool.obtain();
	}

	public void release() {
		pool.free(this);
	}

	/**
	 * recycle leaves cellSize and the offsets alone, so these lines are the only place they return
	 * to 0.
	 */
	public void reuse() {
		super.reuse();
		cellSize = 0;
		offsetX = 0;
		offsetY = 0;
	}

	public void recycle() {
		// All 26 node members go through one loop, eight sub-specs then eighteen sprites. endSound
		// is a ResourceStream, so it is handled on its own after the loop.
		Node[] nodes = { rangeSpec, shapeSpec, frameSpec, sequenceSpec, timedSpec, countSpec, indexSpec, markerSpec,
				rowImage0, rowImage1, rowImage2, rowImage3, rowImage4, trailImage0, trailImage1, trailImage2,
				trailImage3, trailImage4, particleImage0, particleImage1, particleImage2, particleImage3,
				particleImage4, overlayImageA, overlayImageB, particleImage };
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				nodes[i].delete();
			}
		}
		// A new node field needs a place both in the array above and in these nulling lines, or it
		// would outlive a reuse.
		rangeSpec = null; shapeSpec = null; frameSpec = null; sequenceSpec = null;
		timedSpec = null; countSpec = null; indexSpec = null; markerSpec = null;
		rowImage0 = rowImage1 = rowImage2 = rowImage3 = rowImage4 = null;
		trailImage0 = trailImage1 = trailImage2 = trailImage3 = trailImage4 = null;
		particleImage0 = particleImage1 = particleImage2 = particleImage3 = particleImage4 = null;
		overlayImageA = overlayImageB = particleImage = null;
		if (endSound != null) {
			endSound.delete();
			endSound = null;
		}
		super.recycle();
	}
}
