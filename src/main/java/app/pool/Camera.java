package app.pool;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.system.ObjectPool;

public class Camera extends Node {
	private static ObjectPool factory;
	
	public int fillColor;
	public int strokeColor;
	public int limitA;
	public int limitB;
	
	public ResourceStream brushD = null;
	public float scaleX;
	public float scaleY;
	public float rotation;
	public float offsetX;
	public float offsetY;
	public float opacity;
	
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
		
		this.fillColor = 1000;
		this.strokeColor = 0;
		this.limitA = 3000;
		this.limitB = 0;
		
		this.scaleX = -1.0f;
		this.scaleY = -1.0f;
		this.rotation = -1.0f;
		this.offsetX = -1.0f;
		this.offsetY = -1.0f;
		this.opacity = -1.0f;
	}
	
	@Override
	public void recycle() {
		if(null != this.brushD) {
			this.brushD.delete();
			this.brushD = null;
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
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
