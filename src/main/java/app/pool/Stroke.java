/*
 * Stroke is a pooled Node with a start frame and an end frame and a ResourceStream for each.
 * Instances come from one static ObjectPool through obtain() and go back through release().
 * reuse() sets both frames to -1, and recycle() deletes and nulls both streams before calling the
 * parent's recycle.
 */
package app.pool;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

public class Stroke extends Node {
	private static ObjectPool factory;
	
	public int startFrame;
	public int endFrame;
	
	public ResourceStream startEvent = null;
	public ResourceStream endEvent = null;
	
	@Override
	public void release() {
		factory.free(this);
	}
	
	public static Node newShadow() {
		return (Node)factory.allocate();
	}
	
	public static Stroke obtain() {
		return (Stroke)factory.allocate();
	}
	
	@Override
	public void reuse() {
		super.reuse();
		
		// The reset value -1 stays distinct from frame 0.
		this.startFrame = -1;
		this.endFrame = -1;
	}
	
	@Override
	public void recycle() {
		// Each stream is deleted only if present and then cleared, so a repeat recycle does
		// nothing.
		if(null != this.startEvent) {
			this.startEvent.delete();
			this.startEvent = null;
		}
		if(null != this.endEvent) {
			this.endEvent.delete();
			this.endEvent = null;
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
			// Mask choice by index mod 5: index 2 and index 7 both use 88.
			switch(i % 5) {
				case 0: mask = 101; break;
				case 1: mask = 29; break;
				case 2: mask = 88; break;
				case 3: mask = 82; break;
				default: mask = 106; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		pooledClassName = new String(chars).intern();
		factory = new ObjectPool(Stroke.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
