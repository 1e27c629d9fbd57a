/*
 * Shadow is a pooled RecyclableBase holding one scene node and two counters. obtain() and
 * release() move instances in and out of a single static ObjectPool. reuse() sets the counters to
 * 0 and 1000, and recycle() deletes the node before calling the parent's recycle. createHandle()
 * returns a Scene from app.ShadowEffects without storing it.
 */
package app.pool;

import engine.scene.base.RecyclableBase;
import app.core.Scene;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class Shadow extends RecyclableBase {
	private static ObjectPool factory;
	
	public SceneNode shapeC = null;
	public int countA;
	public int countB;
	
	public Scene createHandle() {
		return app.ShadowEffects.create();
	}
	
	@Override
	public void release() {
		factory.free(this);
	}
	
	public static Node newShadow() {
		return (Node)factory.allocate();
	}
	
	public static Shadow obtain() {
		return (Shadow)factory.allocate();
	}
	
	@Override
	public void reuse() {
		super.reuse();
		
		this.countA = 0;
		this.countB = 1000;
	}
	
	@Override
	public void recycle() {
		// shapeC is deleted and nulled before super.recycle(), so the parent runs with the slot
		// already empty.
		if(null != this.shapeC) {
			this.shapeC.delete();
			this.shapeC = null;
		}
		
		super.recycle();
	}
	
	private static Class pooledClass;
	private static String pooledClassName;
	static {
		// the pooled class name is stored XOR-masked with a five-step key
		char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 5) {
				case 0: mask = 70; break;
				case 1: mask = 89; break;
				case 2: mask = 126; break;
				case 3: mask = 71; break;
				default: mask = 42; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		pooledClassName = new String(chars).intern();
		factory = new ObjectPool(Shadow.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
