/*
 * Canvas is a pooled RecyclableBase that owns many scene nodes, handles and resource streams
 * alongside seven integer layout fields. Instances are taken from and returned to one static
 * ObjectPool through obtain() and release(). reuse() zeroes the integers. recycle() first runs the
 * parent's recycle, then deletes each non-null reference and clears it, so an instance that comes
 * back out of the pool carries no nodes from its last use.
 */
package app.pool;

import engine.scene.base.RecyclableBase;
import app.core.Scene;
import neat.codec.ResourceStream;
import neat.codec.dump.Handle;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class Canvas extends RecyclableBase {
	/**
	 * Shared by all Canvas instances and created in the static initializer, before any static
	 * method of the class can run.
	 */
	private static ObjectPool factory;
	
	/**
	 * Every reference field below starts null and is deleted and set back to null in recycle, so a
	 * null value means the slot is empty.
	 */
	public SceneNode overlay = null;
	public Handle mask = null;
	public SceneNode border = null;
	public SceneNode background = null;
	public SceneNode foreground = null;
	public SceneNode shadowLayer = null;
	public SceneNode highlight = null;
	public SceneNode cursor = null;
	public SceneNode label = null;
	public SceneNode icon = null;
	public SceneNode tooltip = null;
	public SceneNode thumbnail = null;
	public SceneNode caption = null;
	public SceneNode badge = null;
	
	public int width;
	public ResourceStream titleBrush = null;
	public ResourceStream bodyBrush = null;
	public SceneNode headerIcon = null;
	public int height;
	public ResourceStream iconBrush = null;
	public SceneNode footerIcon = null;
	public int depth;
	
	public ResourceStream leftBrush = null;
	public ResourceStream rightBrush = null;
	public ResourceStream topBrush = null;
	public ResourceStream bottomBrush = null;
	public ResourceStream frameBrush = null;
	public SceneNode divider = null;
	public ResourceStream gradientBrush = null;
	public SceneNode hintA = null;
	public SceneNode hintB = null;
	
	public SceneNode hintC = null;
	public SceneNode hintD = null;
	public SceneNode hintE = null;
	public SceneNode hintF = null;
	
	public int rotation;
	public SceneNode hintG = null;
	public SceneNode hintH = null;
	public SceneNode hintI = null;
	public Handle pathA = null;
	public Handle pathB = null;
	
	public SceneNode hintJ = null;
	public SceneNode hintK = null;
	public SceneNode hintL = null;
	public SceneNode hintM = null;
	public SceneNode hintN = null;
	public Handle pathC = null;
	public SceneNode hintO = null;
	public SceneNode hintP = null;
	
	public int offsetX;
	public int offsetY;
	
	public ResourceStream brushA = null;
	public ResourceStream brushB = null;
	public ResourceStream brushC = null;
	
	public int alpha;
	public ResourceStream brushD = null;
	
	/**
	 * Returns the Scene made by app.CanvasScenes.create(). No field keeps it, so releasing or
	 * recycling this Canvas does not touch it.
	 */
	public Scene createHandle() {
		return app.CanvasScenes.create();
	}
	
	@Override
	public void release() {
		factory.free(this);
	}
	
	public static Node newShadow() {
		return (Node)factory.allocate();
	}
	
	/**
	 * The cast holds because the pool was built for Canvas.class in the static initializer.
	 */
	public static Canvas obtain() {
		return (Canvas)factory.allocate();
	}
	
	@Override
	public void reuse() {
		super.reuse();
		
		// Only the seven integer fields are reset here; the reference fields keep whatever recycle
		// left in them.
		this.width = 0;
		this.height = 0;
		this.depth = 0;
		this.rotation = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.alpha = 0;
	}
	
	@Override
	public void recycle() {
		// The parent's recycle runs before any field is released, so the parent still sees this
		// object's references set.
		super.recycle();
		
		// Each block deletes a reference only when it is present and then nulls it, so calling
		// recycle twice deletes nothing twice. SceneNode, Handle and ResourceStream fields are all
		// handled the same way through their delete().
		if(null != this.overlay) {
			this.overlay.delete();
			this.overlay = null;
		}
		if(null != this.mask) {
			this.mask.delete();
			this.mask = null;
		}
		if(null != this.border) {
			this.border.delete();
			this.border = null;
		}
		if(null != this.background) {
			this.background.delete();
			this.background = null;
		}
		if(null != this.foreground) {
			this.foreground.delete();
			this.foreground = null;
		}
		if(null != this.shadowLayer) {
			this.shadowLayer.delete();
			this.shadowLayer = null;
		}
		if(null != this.highlight) {
			this.highlight.delete();
			this.highlight = null;
		}
		if(null != this.cursor) {
			this.cursor.delete();
			this.cursor = null;
		}
		if(null != this.label) {
			this.label.delete();
			this.label = null;
		}
		if(null != this.icon) {
			this.icon.delete();
			this.icon = null;
		}
		if(null != this.tooltip) {
			this.tooltip.delete();
			this.tooltip = null;
		}
		if(null != this.thumbnail) {
			this.thumbnail.delete();
			this.thumbnail = null;
		}
		if(null != this.caption) {
			this.caption.delete();
			this.caption = null;
		}
		if(null != this.badge) {
			this.badge.delete();
			this.badge = null;
		}
		if(null != this.titleBrush) {
			this.titleBrush.delete();
			this.titleBrush = null;
		}
		if(null != this.bodyBrush) {
			this.bodyBrush.delete();
			this.bodyBrush = null;
		}
		if(null != this.headerIcon) {
			this.headerIcon.delete();
			this.headerIcon = null;
		}
		if(null != this.iconBrush) {
			this.iconBrush.delete();
			this.iconBrush = null;
		}
		if(null != this.footerIcon) {
			this.footerIcon.delete();
			this.footerIcon = null;
		}
		if(null != this.leftBrush) {
			this.leftBrush.delete();
			this.leftBrush = null;
		}
		if(null != this.rightBrush) {
			this.rightBrush.delete();
			this.rightBrush = null;
		}
		if(null != this.topBrush) {
			this.topBrush.delete();
			this.topBrush = null;
		}
		if(null != this.bottomBrush) {
			this.bottomBrush.delete();
			this.bottomBrush = null;
		}
		if(null != this.frameBrush) {
			this.frameBrush.delete();
			this.frameBrush = null;
		}
		if(null != this.divider) {
			this.divider.delete();
			this.divider = null;
		}
		if(null != this.gradientBrush) {
			this.gradientBrush.delete();
			this.gradientBrush = null;
		}
		if(null != this.hintA) {
			this.hintA.delete();
			this.hintA = null;
		}
		if(null != this.hintB) {
			this.hintB.delete();
			this.hintB = null;
		}
		if(null != this.hintC) {
			this.hintC.delete();
			this.hintC = null;
		}
		if(null != this.hintD) {
			this.hintD.delete();
			this.hintD = null;
		}
		if(null != this.hintE) {
			this.hintE.delete();
			this.hintE = null;
		}
		if(null != this.hintF) {
			this.hintF.delete();
			this.hintF = null;
		}
		if(null != this.hintH) {
			this.hintH.delete();
			this.hintH = null;
		}
		if(null != this.hintG) {
			this.hintG.delete();
			this.hintG = null;
		}
		if(null != this.hintI) {
			this.hintI.delete();
			this.hintI = null;
		}
		// The Handle fields pathA, pathB and pathC are released inside the same sequence as the
		// nodes and streams, not in a separate pass.
		if(null != this.pathA) {
			this.pathA.delete();
			this.pathA = null;
		}
		if(null != this.pathB) {
			this.pathB.delete();
			this.pathB = null;
		}
		if(null != this.hintJ) {
			this.hintJ.delete();
			this.hintJ = null;
		}
		if(null != this.hintK) {
			this.hintK.delete();
			this.hintK = null;
		}
		if(null != this.hintL) {
			this.hintL.delete();
			this.hintL = null;
		}
		if(null != this.hintM) {
			this.hintM.delete();
			this.hintM = null;
		}
		if(null != this.pathC) {
			this.pathC.delete();
			this.pathC = null;
		}
		if(null != this.hintN) {
			this.hintN.delete();
			this.hintN = null;
		}
		if(null != this.hintO) {
			this.hintO.delete();
			this.hintO = null;
		}
		if(null != this.hintP) {
			this.hintP.delete();
			this.hintP = null;
		}
		if(null != this.brushA) {
			this.brushA.delete();
			this.brushA = null;
		}
		if(null != this.brushB) {
			this.brushB.delete();
			this.brushB = null;
		}
		if(null != this.brushC) {
			this.brushC.delete();
			this.brushC = null;
		}
		// brushD is the last field released. A reference field added to the class needs its own
		// block here, or it stays set across pool reuse.
		if(null != this.brushD) {
			this.brushD.delete();
			this.brushD = null;
		}
	}
	
	private static Class pooledClass;
	private static String pooledClassName;
	static {
		// the pooled class name is stored XOR-masked with a five-step key
		char[] chars = "".toCharArray();
		// The mask cycles through five values by index mod 5: index 3 uses 126, and index 8 uses
		// 126 as well.
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 5) {
				case 0: mask = 6; break;
				case 1: mask = 27; break;
				case 2: mask = 117; break;
				case 3: mask = 126; break;
				default: mask = 125; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		pooledClassName = new String(chars).intern();
		factory = new ObjectPool(Canvas.class);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}catch (ClassNotFoundException e) {
			// The error keeps the exception's message, so the caller still sees which class name
			// failed.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
