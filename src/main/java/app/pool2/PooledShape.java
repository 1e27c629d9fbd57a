/*
 * Keeps a large reusable Node whose state is a mix of SceneNode and ResourceStream slots and many
 * int values, with every instance drawn from and returned to one static ObjectPool. obtain and
 * newShadow take from the pool, and release gives the instance back. reuse runs the base reset and
 * then writes a start value into every int field, while recycle deletes and nulls every slot of
 * either type before the base recycle. Values and slots are reset separately: reuse never touches
 * a slot and recycle never touches a value.
 */
package app.pool2;

import neat.codec.ResourceStream;
import neat.dump.Node;
import neat.dump.SceneNode;
import neat.system.ObjectPool;

public class PooledShape extends Node {

	private static String poolClassName;
	private static Class poolClass;
	private static ObjectPool pool;

	/**
	 * ResourceStream and SceneNode slots are interleaved with the int values, and recycle releases
	 * both slot types through delete.
	 */
	public ResourceStream slotA = null;
	public SceneNode slotB = null;
	public ResourceStream slotC = null;
	public SceneNode slotD = null;

	public int valueA;
	public int valueB;

	public SceneNode slotE = null;

	public int valueC;
	public int valueD;
	public int valueE;
	public int valueF;
	public int valueG;
	public int valueH;
	public int valueI;
	public int valueJ;

	public ResourceStream slotF = null;
	public ResourceStream slotG = null;
	public ResourceStream slotH = null;
	public ResourceStream slotI = null;

	public int valueK;
	public int valueL;
	public int valueM;
	public int valueN;
	public int valueO;
	public int valueP;

	public ResourceStream slotJ = null;
	public ResourceStream slotK = null;

	public int valueQ;
	public int valueR;

	public ResourceStream slotL = null;
	public ResourceStream slotM = null;

	public int valueS;
	public int valueT;

	public ResourceStream slotN = null;
	public ResourceStream slotO = null;

	public int valueU;
	public int valueV;

	public ResourceStream slotP = null;
	public ResourceStream slotQ = null;

	public int valueW;
	public int valueX;

	public ResourceStream slotR = null;
	public ResourceStream slotS = null;

	public int valueY;
	public int valueZ;

	public ResourceStream slotT = null;
	public ResourceStream slotU = null;
	public ResourceStream slotV = null;
	public ResourceStream slotW = null;
	public ResourceStream slotX = null;
	public ResourceStream slotY = null;
	public ResourceStream slotZ = null;
	public ResourceStream slotAa = null;
	public ResourceStream slotAb = null;
	public ResourceStream slotAc = null;

	public SceneNode slotAd = null;
	public SceneNode slotAe = null;
	public SceneNode slotAf = null;
	public SceneNode slotAg = null;
	public SceneNode slotAh = null;

	public int valueAa;
	public int valueAb;

	public SceneNode slotAi = null;
	public SceneNode slotAj = null;

	public int valueAc;
	public int valueAd;
	public int valueAe;
	public int valueAf;
	public int valueAg;
	public int valueAh;
	public int valueAi;

	public ResourceStream slotAk = null;
	public SceneNode slotAl = null;

	public int valueAj;
	public int valueAk;
	public int valueAl;

	public SceneNode slotAm = null;

	public int valueAm;
	public int valueAn;
	public int valueAo;
	public int valueAp;
	public int valueAq;
	public int valueAr;
	public int valueAs;


	public static Node newShadow() {
		return (Node)pool.obtain();
	}

	public static PooledShape obtain() {
		return (PooledShape)pool.obtain();
	}

	public void release() {
		pool.free(this);
	}

	public void reuse() {

		super.reuse();

		 // Four values start at -1 after reuse: valueA, valueB, valueM and valueN; every other int
		 // field starts at 0.
		 valueA = -1;
		 valueB = -1;
		 valueC = 0;
		 valueD = 0;
		 valueE = 0;
		 valueF = 0;
		 valueG = 0;
		 valueH = 0;
		 valueI = 0;
		 valueJ = 0;
		 valueK = 0;
		 valueL = 0;
		 valueM = -1;
		 valueN = -1;
		 valueO = 0;
		 valueP = 0;
		 valueQ = 0;
		 valueR = 0;
		 valueS = 0;
		 valueT = 0;
		 valueU = 0;
		 valueV = 0;
		 // valueAa and valueAb are reset here, ahead of valueW through valueZ, so the assignments
		 // do not follow declaration order; each field is written once, so only the set of fields
		 // covered matters.
		 valueAa = 0;
		 valueAb = 0;
		 valueW = 0;
		 valueX = 0;
		 valueY = 0;
		 valueZ = 0;
		 valueAc = 0;
		 valueAd = 0;
		 valueAe = 0;
		 valueAf = 0;
		 valueAg = 0;
		 valueAh = 0;
		 valueAi = 0;
		 valueAj = 0;
		 valueAk = 0;
		 valueAl = 0;
		 valueAm = 0;
		 valueAn = 0;
		 valueAo = 0;
		 valueAp = 0;
		 valueAq = 0;
		 valueAr = 0;
		 valueAs = 0;
	}

	public void recycle() {

		if(slotA != null) {
			// Each slot is deleted and then set to null, so recycling an instance twice deletes
			// nothing the second time.
			slotA.delete();
			slotA = null;
		}
		if(slotB != null) {
			slotB.delete();
			slotB = null;
		}
		if(slotC != null) {
			slotC.delete();
			slotC = null;
		}
		if(slotD != null) {
			slotD.delete();
			slotD = null;
		}
		if(slotE != null) {
			slotE.delete();
			slotE = null;
		}
		if(slotF != null) {
			slotF.delete();
			slotF = null;
		}
		// slotH is released before slotG here, the one place the order departs from declaration
		// order.
		if(slotH != null) {
			slotH.delete();
			slotH = null;
		}
		if(slotG != null) {
			slotG.delete();
			slotG = null;
		}
		if(slotI != null) {
			slotI.delete();
			slotI = null;
		}
		if(slotJ != null) {
			slotJ.delete();
			slotJ = null;
		}
		if(slotK != null) {
			slotK.delete();
			slotK = null;
		}
		if(slotL != null) {
			slotL.delete();
			slotL = null;
		}
		if(slotM != null) {
			slotM.delete();
			slotM = null;
		}
		if(slotN != null) {
			slotN.delete();
			slotN = null;
		}
		if(slotO != null) {
			slotO.delete();
			slotO = null;
		}
		if(slotP != null) {
			slotP.delete();
			slotP = null;
		}
		if(slotQ != null) {
			slotQ.delete();
			slotQ = null;
		}
		if(slotR != null) {
			slotR.delete();
			slotR = null;
		}
		if(slotS != null) {
			slotS.delete();
			slotS = null;
		}
		if(slotT != null) {
			slotT.delete();
			slotT = null;
		}
		if(slotU != null) {
			slotU.delete();
			slotU = null;
		}
		if(slotV != null) {
			slotV.delete();
			slotV = null;
		}
		if(slotW != null) {
			slotW.delete();
			slotW = null;
		}
		if(slotX != null) {
			slotX.delete();
			slotX = null;
		}
		if(slotY != null) {
			slotY.delete();
			slotY = null;
		}
		if(slotZ != null) {
			slotZ.delete();
			slotZ = null;
		}
		if(slotAa != null) {
			slotAa.delete();
			slotAa = null;
		}
		if(slotAb != null) {
			slotAb.delete();
			slotAb = null;
		}
		if(slotAc != null) {
			slotAc.delete();
			slotAc = null;
		}
		// From slotAd onward the types mix again: slotAk is a ResourceStream and the rest are
		// SceneNode slots.
		if(slotAd != null) {
			slotAd.delete();
			slotAd = null;
		}
		if(slotAe != null) {
			slotAe.delete();
			slotAe = null;
		}
		if(slotAf != null) {
			slotAf.delete();
			slotAf = null;
		}
		if(slotAg != null) {
			slotAg.delete();
			slotAg = null;
		}
		if(slotAh != null) {
			slotAh.delete();
			slotAh = null;
		}
		if(slotAi != null) {
			slotAi.delete();
			slotAi = null;
		}
		if(slotAj != null) {
			slotAj.delete();
			slotAj = null;
		}
		if(slotAk != null) {
			slotAk.delete();
			slotAk = null;
		}
		if(slotAl != null) {
			slotAl.delete();
			slotAl = null;
		}
		if(slotAm != null) {
			slotAm.delete();
			slotAm = null;
		}
		// The base recycle runs only after all thirty-nine slots of this class are cleared.
		super.recycle();
	}

	//
	//  Class Loading
	//

	static Class loadClass(String className) {
		try {
			// Class.forName loads and initializes the named class; a ClassNotFoundException
			// becomes the unchecked NoClassDefFoundError with the same message.
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	//
	//  Static Initializer Block
	//

	// Decodes the pooled class name, then creates the pool for that class
	static {
		poolClassName = new String(
			decode(new char[] {}, 64, 18, 115, 126, 75)
			).intern();
		// The pool is built from PooledShape.class, not from the decoded name, so obtain casts
		// what it returns to this type.
		pool = new ObjectPool(PooledShape.class);
	}

	//
	//  Decoder
	//

	static char[] decode(char[] enc, int key0, int key1, int key2, int key3, int key4) {
		// Each char is XORed with one of five keys, cycling by position
		for (int i = 0; i < enc.length; i++) {
			int key;
			// Key choice cycles by index: index 12 gives 12 % 5 = 2, so key2, and index 9 falls to
			// the default branch for key4.
			switch (i % 5) {
				case 0: key = key0; break;
				case 1: key = key1; break;
				case 2: key = key2; break;
				case 3: key = key3; break;
				default: key = key4; break;
			}
			// XOR is its own inverse, so applying the same five keys a second time restores the
			// original chars.
			enc[i] = (char)(enc[i] ^ key);
		}
		return enc;
	}
}
