/*
 * Reads and writes an object's public instance fields by name through reflection. bind() picks the
 * object and clears the chosen field, and member() picks a field or leaves none when the name is
 * missing or static. The accessors then act on that pair, so bind() and member() must come before
 * value() or assign(), which fail on a null field. Name lists made by members() live until
 * recycle(), which deletes every name and every list at once.
 */
package neat.codec.meta;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import neat.codec.Cursor;
import neat.codec.ReferenceTracker;
import neat.codec.ResourceStream;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The members of a node: its public fields, read and written by name.
 * bind() selects the node, member() one of its members.
 */
public class Config
implements Poolable {
	private static ObjectPool pool = new ObjectPool(Config.class);

	private Object target;
	private Field field;
	private ReferenceTracker lists;

	public static Config create()
	{ return (Config) pool.obtain(); }

	public Config bind(Object node) {
		target = node;
		field = null;
		return this;
	}

	/** Returns a cursor over the names of the bound node's members. */
	public Cursor members() {
		ReferenceTracker names = ReferenceTracker.obtain();
		// getFields() gives public fields, inherited ones included; static ones are left out below
		// so only per-instance members are named.
		Field[] fields = target.getClass().getFields();
		for ( int i = 0; i < fields.length; i++ )
			if ( !Modifier.isStatic(fields[i].getModifiers()) )
				names.add(ResourceStream.fromString(fields[i].getName()));
		// The list is recorded here because recycle() deletes it and its names, so they stay valid
		// until this Config goes back to its pool.
		lists.add(names);
		return names.cursor();
	}

	public Config member(ResourceStream name) {
		try {
			field = target.getClass().getField(name.toString());
			// A static field of that name counts as undeclared, matching what members() lists.
			if ( Modifier.isStatic(field.getModifiers()) )
				field = null;
		} catch (NoSuchFieldException e) {
			field = null;
		}
		return this;
	}

	public boolean isDeclared()
	{ return field != null; }

	/**
	 * Transient and final members are reported as skipped, and so is a name that matched no field.
	 */
	public boolean isSkipped() {
		return field == null
			|| Modifier.isTransient(field.getModifiers())
			|| Modifier.isFinal(field.getModifiers());
	}

	public Class memberType()
	{ return field.getType(); }

	public Object value() {
		try {
			return field.get(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Sets the member; a primitive member takes its wrapper. */
	public void assign(Object value) {
		try {
			// Field.set unwraps a wrapper for a primitive field and throws
			// IllegalArgumentException on a value of the wrong type.
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public boolean booleanValue()
	{ return ((Boolean) value()).booleanValue(); }

	public char charValue()
	{ return ((Character) value()).charValue(); }

	public byte byteValue()
	{ return ((Byte) value()).byteValue(); }

	public short shortValue()
	{ return ((Short) value()).shortValue(); }

	public int intValue()
	{ return ((Integer) value()).intValue(); }

	public long longValue()
	{ return ((Long) value()).longValue(); }

	public float floatValue()
	{ return ((Float) value()).floatValue(); }

	public double doubleValue()
	{ return ((Double) value()).doubleValue(); }

	public void delete()
	{ pool.release(this); }

	public void reuse()
	{ lists = ReferenceTracker.obtain(); }

	public void recycle() {
		for ( int i = 0; i < lists.size(); i++ ) {
			ReferenceTracker names = (ReferenceTracker) lists.get(i);
			for ( int j = 0; j < names.size(); j++ )
				((ResourceStream) names.get(j)).delete();
			names.delete();
		}
		lists.delete();
		lists = null;
		target = null;
		field = null;
	}
}
