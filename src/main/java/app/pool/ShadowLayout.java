/*
 * Pooled recyclable object that owns many scene handles and resource streams plus four integer
 * settings, and takes its scene from PagerView.getInstance. reuse runs the base reset, then sets
 * mode to 9 and the three counts to 0. recycle deletes every handle and link field that is still
 * set, nulls each, and only then calls the base recycle. One class-wide ObjectPool, created by the
 * static initializer, is the only source of instances for obtain and newShadow and takes them back
 * through release.
 */
package app.pool;

import app.commandline.PagerView;
import app.core.Scene;
import engine.scene.base.RecyclableBase;
import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class ShadowLayout extends RecyclableBase {
	private static ObjectPool pool;
	/**
	 * rootHandle is the first object torn down in recycle.
	 */
	public SceneNode rootHandle = null;
	/**
	 * mode is the one integer field that reuse does not reset to 0.
	 */
	public int mode;
	public ResourceStream headerLink = null;
	public ResourceStream footerLink = null;
	public ResourceStream leftLink = null;
	public ResourceStream rightLink = null;
	public ResourceStream topLink = null;
	public ResourceStream bottomLink = null;
	public ResourceStream centerLink = null;
	public ResourceStream startLink = null;
	public ResourceStream endLink = null;
	public ResourceStream innerLink = null;
	public ResourceStream outerLink = null;
	public SceneNode firstHandle = null;
	public ResourceStream firstLink = null;
	public SceneNode secondHandle = null;
	public ResourceStream secondLink = null;
	public SceneNode thirdHandle = null;
	public ResourceStream thirdLink = null;
	public SceneNode fourthHandle = null;
	public ResourceStream fourthLink = null;
	public SceneNode fifthHandle = null;
	public ResourceStream fifthLink = null;
	public SceneNode sixthHandle = null;
	public SceneNode seventhHandle = null;
	public ResourceStream sixthLink = null;
	public ResourceStream seventhLink = null;
	public SceneNode eighthHandle = null;
	public ResourceStream eighthLink = null;
	public ResourceStream ninthLink = null;
	public ResourceStream tenthLink = null;
	public ResourceStream eleventhLink = null;
	public SceneNode twelfthHandle = null;
	public ResourceStream thirteenthLink = null;
	public ResourceStream fourteenthLink = null;
	public SceneNode fifteenthHandle = null;
	public ResourceStream sixteenthLink = null;
	public ResourceStream seventeenthLink = null;
	public ResourceStream eighteenthLink = null;
	public ResourceStream nineteenthLink = null;
	public ResourceStream twentiethLink = null;
	public ResourceStream twentyFirstLink = null;
	public ResourceStream twentySecondLink = null;
	/**
	 * columnCount, rowCount and depth are plain values: reuse resets them to 0 and recycle leaves
	 * them untouched.
	 */
	public int columnCount;
	public ResourceStream twentyThirdLink = null;
	public int rowCount;
	public ResourceStream twentyFourthLink = null;
	public int depth;

	/**
	 * Unlike ShadowIcon, ShadowNode and ShadowStyle, which call a createScene factory, this
	 * returns the object PagerView.getInstance supplies and keeps no reference to it.
	 */
	public Scene createHandle() {
		return PagerView.getInstance();
	}

	/**
	 * Returns this instance to the shared pool.
	 */
	public void release() {
		pool.release(this);
	}

	/**
	 * Same pool as obtain, typed as Node.
	 */
	public static Node newShadow() {
		return (Node) pool.obtain();
	}

	public static ShadowLayout obtain() {
		return (ShadowLayout) pool.obtain();
	}

	@Override
	public void reuse() {
		super.reuse();
		// Whatever the previous holder set, reuse puts mode back to 9.
		mode = 9;
		columnCount = 0;
		rowCount = 0;
		depth = 0;
	}

	@Override
	public void recycle() {
		// Teardown follows field declaration order, handles and links interleaved as declared;
		// each delete is guarded, so unset fields are skipped and nulled fields make a repeated
		// recycle harmless.
		if (rootHandle != null) {
			rootHandle.delete();
			rootHandle = null;
		}
		if (headerLink != null) {
			headerLink.delete();
			headerLink = null;
		}
		if (footerLink != null) {
			footerLink.delete();
			footerLink = null;
		}
		if (leftLink != null) {
			leftLink.delete();
			leftLink = null;
		}
		if (rightLink != null) {
			rightLink.delete();
			rightLink = null;
		}
		if (topLink != null) {
			topLink.delete();
			topLink = null;
		}
		if (bottomLink != null) {
			bottomLink.delete();
			bottomLink = null;
		}
		if (centerLink != null) {
			centerLink.delete();
			centerLink = null;
		}
		if (startLink != null) {
			startLink.delete();
			startLink = null;
		}
		if (endLink != null) {
			endLink.delete();
			endLink = null;
		}
		if (innerLink != null) {
			innerLink.delete();
			innerLink = null;
		}
		if (outerLink != null) {
			outerLink.delete();
			outerLink = null;
		}
		if (firstHandle != null) {
			firstHandle.delete();
			firstHandle = null;
		}
		if (firstLink != null) {
			firstLink.delete();
			firstLink = null;
		}
		if (secondHandle != null) {
			secondHandle.delete();
			secondHandle = null;
		}
		if (secondLink != null) {
			secondLink.delete();
			secondLink = null;
		}
		if (thirdHandle != null) {
			thirdHandle.delete();
			thirdHandle = null;
		}
		if (thirdLink != null) {
			thirdLink.delete();
			thirdLink = null;
		}
		if (fourthHandle != null) {
			fourthHandle.delete();
			fourthHandle = null;
		}
		if (fourthLink != null) {
			fourthLink.delete();
			fourthLink = null;
		}
		if (fifthHandle != null) {
			fifthHandle.delete();
			fifthHandle = null;
		}
		if (fifthLink != null) {
			fifthLink.delete();
			fifthLink = null;
		}
		// sixthHandle and seventhHandle come before sixthLink and seventhLink, matching their
		// declaration order.
		if (sixthHandle != null) {
			sixthHandle.delete();
			sixthHandle = null;
		}
		if (seventhHandle != null) {
			seventhHandle.delete();
			seventhHandle = null;
		}
		if (sixthLink != null) {
			sixthLink.delete();
			sixthLink = null;
		}
		if (seventhLink != null) {
			seventhLink.delete();
			seventhLink = null;
		}
		if (eighthHandle != null) {
			eighthHandle.delete();
			eighthHandle = null;
		}
		if (eighthLink != null) {
			eighthLink.delete();
			eighthLink = null;
		}
		if (ninthLink != null) {
			ninthLink.delete();
			ninthLink = null;
		}
		if (tenthLink != null) {
			tenthLink.delete();
			tenthLink = null;
		}
		if (eleventhLink != null) {
			eleventhLink.delete();
			eleventhLink = null;
		}
		// Numbering skips here: twelfthHandle and fifteenthHandle are handles, the surrounding
		// numbers are links.
		if (twelfthHandle != null) {
			twelfthHandle.delete();
			twelfthHandle = null;
		}
		if (thirteenthLink != null) {
			thirteenthLink.delete();
			thirteenthLink = null;
		}
		if (fourteenthLink != null) {
			fourteenthLink.delete();
			fourteenthLink = null;
		}
		if (fifteenthHandle != null) {
			fifteenthHandle.delete();
			fifteenthHandle = null;
		}
		if (sixteenthLink != null) {
			sixteenthLink.delete();
			sixteenthLink = null;
		}
		if (seventeenthLink != null) {
			seventeenthLink.delete();
			seventeenthLink = null;
		}
		if (eighteenthLink != null) {
			eighteenthLink.delete();
			eighteenthLink = null;
		}
		if (nineteenthLink != null) {
			nineteenthLink.delete();
			nineteenthLink = null;
		}
		if (twentiethLink != null) {
			twentiethLink.delete();
			twentiethLink = null;
		}
		if (twentyFirstLink != null) {
			twentyFirstLink.delete();
			twentyFirstLink = null;
		}
		if (twentySecondLink != null) {
			twentySecondLink.delete();
			twentySecondLink = null;
		}
		// twentyThirdLink and twentyFourthLink are declared between the integer fields, yet they
		// are deleted here like every other link.
		if (twentyThirdLink != null) {
			twentyThirdLink.delete();
			twentyThirdLink = null;
		}
		if (twentyFourthLink != null) {
			twentyFourthLink.delete();
			twentyFourthLink = null;
		}
		// Base teardown runs only after every owned handle and link has been deleted and its field
		// nulled.
		super.recycle();
	}

	/**
	 * Missing classes surface as NoClassDefFoundError with the original message.
	 */
	static Class loadClass(String classPath) {
		try {
			return Class.forName(classPath);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class poolClass;
	private static String poolClassName;

	static {
		char[] data = "".toCharArray();
		int length = data.length;
		int index = 0;
		// XOR-decode the class name with a key that cycles through five values
		while (index < length) {
			int key;
			// Example: index 1 gives 1 % 5 = 1, so that char is XORed with 109; index 6 uses the
			// same key.
			switch (index % 5) {
				case 0:
					key = 22;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 28;
					break;
			}
			data[index] = (char) (data[index] ^ key);
			index++;
		}
		poolClassName = new String(data).intern();
		// The pool is ready once class initialization finishes.
		pool = new ObjectPool(ShadowLayout.class);
	}
}
