/*
 * Camera is a pooled Node that carries integer bounds, six float transform values and one
 * ResourceStream. obtain() and release() take instances from and give them back to a single static
 * ObjectPool. reuse() loads fixed starting values, and recycle() deletes the stream before handing
 * off to the parent's recycle.
 */
package app.pool;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

public class Camera extends Node {
	/**
	 * Shared by all Camera instances and built in the static initializer.
	 */
	private static ObjectPool factory;
	
	public int left;
	public int top;
	public int right;
	public int bottom;
	
	public ResourceStream trigger = null;
	public float scaleX;
	public float scaleY;
	public float rotation;
	public float pivotX;
	public float pivotY;
	public float alpha;
	
	@Override
	public void release() {
		factory.free(this);
	}
	
	public static Node newShadow() {
		return (Node)factory.allocate();
	}
	
	public static Camera obtain() {
		return (Camera)factory.allocate();
	}
	
	@Override
	public void reuse() {
		super.reuse();
		
		// Each reuse overwrites every scalar field, so no value from a previous user survives.
		this.left = 1000;
		this.top = 0;
		this.right = 3000;
		this.bottom = 0;
		
		this.scaleX = -1.0f;
		this.scaleY = -1.0f;
		this.rotation = -1.0f;
		this.pivotX = -1.0f;
		this.pivotY = -1.0f;
		this.alpha = -1.0f;
	}
	
	@Override
	public void recycle() {
		// The stream is deleted and nulled before super.recycle(), so the parent runs with this
		// slot already empty.
		if(null != this.trigger) {
			this.trigger.delete();
			this.trigger = null;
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
				case 0: mask = 94; break;
				case 1: mask = 84; break;
				case 2: mask = 99; break;
				case 3: mask = 86; break;
				default: mask = 60; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		pooledClassName = new String(chars).intern();
		factory = new ObjectPool(Camera.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			// The checked exception is wrapped in an Error, so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
