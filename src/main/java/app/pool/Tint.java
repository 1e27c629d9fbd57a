/*
 * Tint is a pooled RecyclableBase holding a delay, a mode and four float ratios. obtain() and
 * release() move instances through one static ObjectPool. reuse() restores delayMs to 500, mode to
 * 0 and the ratios to 0, 0, 0 and 1. createHandle() returns a Scene from app.TintEffects that Tint
 * does not keep.
 */
package app.pool;

import engine.scene.base.RecyclableBase;
import app.core.Scene;
import neat.dump.Node;
import neat.system.ObjectPool;

public class Tint extends RecyclableBase {
	private static ObjectPool factory;
	
	public int delayMs;
	public int mode;
	public float ratioA;
	public float ratioB;
	public float ratioC;
	public float ratioD;
	
	public Scene createHandle() {
		return app.TintEffects.create();
	}
	
	@Override
	public void release() {
		factory.free(this);
	}
	
	public static Node newShadow() {
		return (Node)factory.allocate();
	}
	
	public static Tint obtain() {
		return (Tint)factory.allocate();
	}
	
	@Override
	public void reuse() {
		super.reuse();
		
		this.delayMs = 500;
		this.mode = 0;
		this.ratioA = 0.0f;
		this.ratioB = 0.0f;
		this.ratioC = 0.0f;
		// ratioD is the only ratio that resets to 1.0 rather than 0.
		this.ratioD = 1.0f;
	}
	
	/**
	 * With no owned references, recycle has nothing to delete and only forwards to the parent.
	 */
	@Override
	public void recycle() {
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
				case 0: mask = 26; break;
				case 1: mask = 21; break;
				case 2: mask = 31; break;
				case 3: mask = 39; break;
				default: mask = 75; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		pooledClassName = new String(chars).intern();
		factory = new ObjectPool(Tint.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
