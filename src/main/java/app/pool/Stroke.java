package app.pool;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

public class Stroke extends Node {
	private static ObjectPool factory;
	
	public int indexA;
	public int indexB;
	
	public ResourceStream brushE = null;
	public ResourceStream brushF = null;
	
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
		
		this.indexA = -1;
		this.indexB = -1;
	}
	
	@Override
	public void recycle() {
		if(null != this.brushE) {
			this.brushE.delete();
			this.brushE = null;
		}
		if(null != this.brushF) {
			this.brushF.delete();
			this.brushF = null;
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
