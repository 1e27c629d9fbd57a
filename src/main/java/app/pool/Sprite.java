/*
 * Sprite is a pooled Node that owns three resource streams and two scene nodes, along with integer
 * geometry and two flags. A single static ObjectPool supplies instances through obtain() and
 * newShadow() and takes them back through release(). reuse() zeroes the geometry and clears both
 * flags. recycle() deletes each owned reference that is set, nulls it, and only then calls the
 * parent's recycle.
 */
package app.pool;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class Sprite extends Node {
	/**
	 * One pool for the whole class, created in the static initializer before obtain can be called.
	 */
	private static ObjectPool factory;
	
	public ResourceStream brushA = null;
	public ResourceStream brushB = null;
	public SceneNode shapeA = null;
	public SceneNode shapeB = null;
	
	public ResourceStream brushC = null;
	public int originX;
	public int originY;
	public int width;
	public int height;
	public boolean visible;
	public boolean enabled;
	
	@Override
	public void release() {
		factory.free(this);
	}
	
	public static Node newShadow() {
		return (Node)factory.allocate();
	}
	
	public static Sprite obtain() {
		return (Sprite)factory.allocate();
	}
	
	@Override
	public void reuse() {
		super.reuse();
		
		// After reuse a Sprite is neither visible nor enabled, so a caller has to set both flags
		// itself.
		this.originX = 0;
		this.originY = 0;
		this.width = 0;
		this.height = 0;
		this.visible = false;
		this.enabled = false;
	}
	
	@Override
	public void recycle() {
		// The null checks let recycle skip slots that were never filled. Nulling each slot stops a
		// later recycle from deleting it again.
		if(null != this.brushA) {
			this.brushA.delete();
			this.brushA = null;
		}
		if(null != this.brushB) {
			this.brushB.delete();
			this.brushB = null;
		}
		if(null != this.shapeA) {
			this.shapeA.delete();
			this.shapeA = null;
		}
		if(null != this.shapeB) {
			this.shapeB.delete();
			this.shapeB = null;
		}
		if(null != this.brushC) {
			this.brushC.delete();
			this.brushC = null;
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
				case 0: mask = 12; break;
				case 1: mask = 119; break;
				case 2: mask = 38; break;
				case 3: mask = 93; break;
				default: mask = 53; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		pooledClassName = new String(chars).intern();
		factory = new ObjectPool(Sprite.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
