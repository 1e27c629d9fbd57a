/*
 * Brush is a pooled object that holds up to five scene nodes, four kind codes and an index. Every
 * instance comes from and returns to one static ObjectPool shared by the class: obtain() allocates
 * and release() hands the instance back. reuse() restores the integer fields to their defaults,
 * and recycle() deletes each held node and nulls its slot, so the next user starts with empty
 * slots.
 */
package app.pool;

import engine.scene.base.RecyclableBase;
import app.core.Scene;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class Brush extends RecyclableBase {
	/**
	 * Created once in the static initializer, so it exists before any static call to obtain or
	 * newShadow can run.
	 */
	private static ObjectPool factory;
	
	public SceneNode slotA = null;
	public SceneNode slotB = null;
	public SceneNode slotC = null;
	public SceneNode slotD = null;
	
	public int kindA;
	public int kindB;
	public int kindC;
	public int kindD;
	public int index;
	public SceneNode slotE = null;
	
	public Scene createHandle() {
		return app.BrushScenes.create();
	}
	
	@Override
	public void release() {
		factory.free(this);
	}
	
	public static Node newShadow() {
		return (Node)factory.allocate();
	}
	
	public static Brush obtain() {
		return (Brush)factory.allocate();
	}
	
	@Override
	public void reuse() {
		super.reuse();
		
		// Only the integers are reset here; the node slots are left as recycle leaves them.
		this.kindA = 0;
		this.kindB = 0;
		this.kindC = 0;
		this.kindD = 0;
		this.index = -1;
	}
	
	@Override
	public void recycle() {
		super.recycle();
		
		// Each slot is deleted only if set and then nulled, so a second recycle finds nothing to
		// delete twice.
		if(null != this.slotA) {
			this.slotA.delete();
			this.slotA = null;
		}
		if(null != this.slotB) {
			this.slotB.delete();
			this.slotB = null;
		}
		if(null != this.slotC) {
			this.slotC.delete();
			this.slotC = null;
		}
		if(null != this.slotD) {
			this.slotD.delete();
			this.slotD = null;
		}
		if(null != this.slotE) {
			this.slotE.delete();
			this.slotE = null;
		}
	}
	
	private static Class pooledClass;
	private static String pooledClassName;
	static {
		// the pooled class name is stored XOR-masked with a five-step key
		char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int mask;
			// The index mod 5 picks the mask: index 7 uses 27, and index 10 starts the cycle again
			// with 100.
			switch(i % 5) {
				case 0: mask = 100; break;
				case 1: mask = 80; break;
				case 2: mask = 27; break;
				case 3: mask = 73; break;
				default: mask = 101; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		pooledClassName = new String(chars).intern();
		factory = new ObjectPool(Brush.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			// The checked exception becomes an Error, so callers need no throws clause; the
			// message is kept but not the cause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
