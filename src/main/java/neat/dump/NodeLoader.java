package neat.dump;

import neat.codec.PooledHashtable;
import neat.codec.ResourceStream;
import neat.codec.meta.Config;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Reads the node text that {@link ObjectDumper} writes back into nodes,
 * making each node through its class's static newShadow(). Loaded roots
 * are kept by name for {@link SceneNode#resolve()}.
 */
public class NodeLoader
implements Poolable {
	private static ObjectPool pool = new ObjectPool(NodeLoader.class);

	/**
	 * Shared by all loaders, so every access locks it.
	 */
	private static final PooledHashtable loaded = PooledHashtable.obtain();

	private Config config;
	private String text;
	private int pos;
	private ResourceStream sourceName;
	private Class rootClass;

	public static NodeLoader obtain()
	{ return (NodeLoader) pool.obtain(); }

	/** Returns the loaded node kept under name, or null. */
	public static Node find(ResourceStream name) {
		synchronized (loaded) {
			return (Node) loaded.get(name);
		}
	}

	/**
	 * Looked up by value, as the key a node is kept under may differ from its name.
	 */
	static void forget(Node node) {
		synchronized (loaded) {
			Object key = loaded.getKeyByValue(node);
			if ( key != null )
				loaded.removeAndRelease(key);
		}
	}

	/** Returns a copy of node, read back from its text. */
	public static Node copy(Node node) {
		ObjectDumper dumper = ObjectDumper.get();
		ResourceStream name = node.name() == null ? ResourceStream.empty() : node.name().copy();
		ResourceStream text = dumper.serialize(node, name);
		dumper.delete();
		NodeLoader loader = obtain();
		// Uses read(), not load(), so the copy isn't kept in the table and doesn't replace the
		// original.
		Node copy = loader.read(text, name);
		loader.delete();
		text.delete();
		name.delete();
		return copy;
	}

	/**
	 * Reads the node text in source. The root is named by its entry and kept
	 * under key, or under its name when key is null. sourceName names the
	 * text in errors.
	 */
	public Node load(ResourceStream key, ResourceStream source, ResourceStream sourceName) {
		Node root = read(source, sourceName);
		// The lock is reentrant, so find() and forget() take it again here. Holding it across
		// lookup and put keeps another load from slipping in between.
		synchronized (loaded) {
			Node old = find(key != null ? key : root.name());
			if ( old != null )
				forget(old);
			// The table keeps its own copy of the key.
			loaded.put((key != null ? key : root.name()).copy(), root);
		}
		return root;
	}

	// Reads the node text in source into a new tree named by its root entry.
	private Node read(ResourceStream source, ResourceStream sourceName) {
		this.text = source.toString();
		this.pos = 0;
		this.sourceName = sourceName;
		// Expects one root entry, e.g. [level=[class=neat.dump.SceneNode][index=3]] reads a
		// SceneNode named level with index 3.
		skipSpace();
		expect('[');
		String name = readName();
		Node root = readNode(rootClass);
		skipSpace();
		// Anything but whitespace after the root entry is rejected.
		if ( pos < text.length() )
			fail();
		ResourceStream rootName = ResourceStream.fromString(name);
		root.setName(rootName);
		rootName.delete();
		return root;
	}

	// Reads the entries of a node up to its closing bracket.
	private Node readNode(Class declared) {
		skipSpace();
		Node node;
		// A class entry counts only as the first entry; a later one is skipped below.
		if ( text.startsWith("[" + Node.MEMBER_CLASS_CHILD + "=", pos) ) {
			pos++;
			readName();
			node = create(readLiteral(false));
		} else {
			// With no class entry the declared type is used. Children of an IndexedNode pass none,
			// so they must name a class.
			if ( declared == null )
				fail();
			node = create(declared);
		}
		while ( true ) {
			skipSpace();
			if ( pos < text.length() && text.charAt(pos) == ']' ) {
				pos++;
				return node;
			}
			expect('[');
			String name = readName();
			if ( name.equals(Node.MEMBER_CLASS_CHILD.toString()) ) {
				readLiteral(false);
				continue;
			}
			ResourceStream member = ResourceStream.fromString(name);
			if ( node instanceof IndexedNode ) {
				skipSpace();
				Object child = peek('"') ? (Object) readText() : readNode(null);
				if ( child instanceof Node )
					((Node) child).setName(member);
				((IndexedNode) node).add(member, child);
				member.delete();
				continue;
			}
			if ( !config.bind(node).member(member).isDeclared() )
				fail();
			Class type = config.memberType();
			Object value;
			if ( type.isPrimitive() ) {
				value = parse(type, readLiteral(type == Character.TYPE));
			} else {
				skipSpace();
				value = peek('"') ? (Object) readText() : readNode(type);
				if ( !type.isInstance(value) )
					fail();
			}
			// Binds again because reading a nested node above rebinds the shared config to the
			// inner node.
			config.bind(node).member(member).assign(value);
			member.delete();
		}
	}

	private Node create(Object type) {
		try {
			Class cls = type instanceof Class ? (Class) type : Class.forName((String) type);
			Object node;
			try {
				// getDeclaredMethod sees only methods declared by cls itself, not inherited ones.
				node = cls.getDeclaredMethod("newShadow", new Class[0]).invoke(null, new Object[0]);
			} catch (NoSuchMethodException e) {
				node = cls.getConstructor(new Class[0]).newInstance(new Object[0]);
				((Node) node).reuse();
			}
			return (Node) node;
		} catch (Exception e) {
			// Any failure, including a missing class or a newShadow() that throws, is reported as
			// malformed text.
			fail();
			// fail() always throws, so this is never reached.
			return null;
		}
	}

	private Object parse(Class type, String literal) {
		try {
			if ( type == Boolean.TYPE ) {
				// Only the exact words true and false are accepted.
				if ( !literal.equals("true") && !literal.equals("false") )
					fail();
				return Boolean.valueOf(literal);
			}
			if ( type == Character.TYPE )
				return Character.valueOf(literal.charAt(0));
			// A value out of range, such as 300 for a byte, throws NumberFormatException and
			// fails.
			if ( type == Byte.TYPE )
				return Byte.valueOf(literal);
			if ( type == Short.TYPE )
				return Short.valueOf(literal);
			if ( type == Integer.TYPE )
				return Integer.valueOf(literal);
			if ( type == Long.TYPE )
				return Long.valueOf(literal);
			if ( type == Float.TYPE )
				return Float.valueOf(literal);
			return Double.valueOf(literal);
		} catch (NumberFormatException e) {
			fail();
			return null;
		}
	}

	// Reads a name up to '=' and the '='.
	private String readName() {
		int end = text.indexOf('=', pos);
		if ( end < 0 )
			fail();
		String name = text.substring(pos, end);
		// A bracket before the '=' means the entry has no '=' of its own and the one found belongs
		// to a later entry.
		if ( name.indexOf('[') >= 0 || name.indexOf(']') >= 0 )
			fail();
		pos = end + 1;
		return name;
	}

	// Reads a value up to the closing bracket, which it takes; one char when single.
	private String readLiteral(boolean single) {
		int end = single ? pos + 1 : text.indexOf(']', pos);
		// For single the char after the value must be ']', so a char member takes exactly one
		// char.
		if ( end < 0 || end >= text.length() || text.charAt(end) != ']' || (single && end == pos) )
			fail();
		String value = text.substring(pos, end);
		pos = end + 1;
		return value;
	}

	// Reads "text" and the closing bracket; a quoted value in it (="...") is part of the text.
	private ResourceStream readText() {
		int end = pos;
		// A quote after '=' opens a nested value, closed by a later quote before ']'. The text
		// ends at the first unmatched quote before ']': "[k="v"]"] yields [k="v"].
		for ( int open = 0; (end = text.indexOf('"', end + 1)) >= 0; ) {
			if ( !text.startsWith("\"]", end) )
				open += text.charAt(end - 1) == '=' ? 1 : 0;
			else if ( open-- == 0 )
				break;
		}
		if ( end < 0 )
			fail();
		ResourceStream value = ResourceStream.fromString(text.substring(pos + 1, end));
		// Skips the closing quote and the ']'.
		pos = end + 2;
		return value;
	}

	private boolean peek(char c)
	{ return pos < text.length() && text.charAt(pos) == c; }

	private void expect(char c) {
		if ( !peek(c) )
			fail();
		pos++;
	}

	private void skipSpace() {
		while ( pos < text.length() && Character.isWhitespace(text.charAt(pos)) )
			pos++;
	}

	private void fail() {
		// pos is the char offset in the text where reading stopped.
		throw new RuntimeException("malformed node text in " + sourceName + " at " + pos);
	}

	/** The class of a root that names none. */
	public void setRootClass(Class rootClass)
	{ this.rootClass = rootClass; }

	public void delete()
	{ pool.release(this); }

	public void reuse()
	{ config = Config.create(); }

	public void recycle() {
		config.delete();
		config = null;
		text = null;
		sourceName = null;
		rootClass = null;
	}
}
