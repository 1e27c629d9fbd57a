/*
 * Timer is a pooled Node with one integer counter. obtain() and release() draw from and return to
 * a single static ObjectPool, and reuse() sets the counter to 1000 after the parent's reuse.
 */
package app.pool;

import neat.dump.Node;
import neat.system.ObjectPool;

public class Timer extends Node {
	private static ObjectPool factory;
	
	public int counter;
	
	@Override
	public void release() {
		factory.free(this);
	}
	
	public static Node newShadow() {
		return (Node)factory.allocate();
	}
	
	public static Timer obtain() {
		return (Timer)factory.allocate();
	}
	
	@Override
	public void reuse() {
		super.reuse();
		
		this.counter = 1000;
	}
	
	/**
	 * Timer owns no references, so recycle only forwards to the parent.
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
			// Mask choice by index mod 5: index 1 and index 6 both use 38.
			switch(i % 5) {
				case 0: mask = 110; break;
				case 1: mask = 38; break;
				case 2: mask = 34; break;
				case 3: mask = 97; break;
				default: mask = 4; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		pooledClassName = new String(chars).intern();
		factory = new ObjectPool(Timer.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			// The class name is kept in the error message, which lets a caller see what failed to
			// load.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
