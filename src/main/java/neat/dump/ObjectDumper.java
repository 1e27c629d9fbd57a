/*
 * Serializes a tree of Node objects into nested bracketed text, where each entry has the form
 * [name=value] and child nodes nest as further entries inside their parent's brackets. The walk is
 * depth-first without recursion: the parent node and its cursor are pushed onto a Stack before
 * descending and popped when the child's cursor runs out. IndexedNode instances supply their own
 * cursor and child names. Other nodes are enumerated through the Config binding, which also yields
 * member types and values, so primitives are written unquoted and ResourceStream values are
 * written in quotes. Instances are pooled, with reuse() and recycle() setting up and tearing down
 * the per-use Config.
 */
package neat.dump;

import neat.codec.Cursor;
import neat.codec.NameMapper;
import neat.codec.RelationIndex;
import neat.codec.ResourceStream;
import neat.codec.Stack;
import neat.codec.TextBuilder;
import neat.codec.TextFactory;
import neat.codec.Primitives;
import neat.codec.meta.Config;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class ObjectDumper implements Poolable
{
    private static final ResourceStream TABULATOR;

    private static final ResourceStream CHILD_NAME;

    /**
     * Null until reuse() creates it and again after recycle(); serialize needs it for any node
     * that is not an IndexedNode.
     */
    private Config config;

    /**
     * When true, each entry goes on its own line, prefixed by one TABULATOR per open nesting
     * level; reuse() turns it on.
     */
    private boolean indent;

    /**
     * Optional; while null, class and member names are written exactly as they are.
     */
    private NameMapper nameMapper;

    /**
     * When true, names starting with '@' are replaced by a prefix and an integer code in
     * appendName.
     */
    private boolean encodeNames;

    /**
     * Shared by every instance; get() and delete() move instances in and out of it.
     */
    private static ObjectPool pool;

    public ObjectDumper()
    {
        config = null;
        nameMapper = null;
    }

    public void setIndent(boolean indent)
    {
        this.indent = indent;
    }

    public void setNameMapper(NameMapper mapper)
    {
        nameMapper = mapper;
    }

    public void setEncodeNames(boolean encodeNames)
    {
        this.encodeNames = encodeNames;
    }

    /**
     * The node is dereferenced for its name before the other overload's null check runs, so a null
     * node fails here instead.
     */
    public ResourceStream serialize(Node node)
    {
        return serialize(node, node.name());
    }

    // Writes the node tree as nested [name=value] entries, walking it with an explicit stack.
    public ResourceStream serialize(Node node, ResourceStream name)
    {
        if(node == null)
        {
            // The exception message is assembled from entries of the static strings table around
            // the given name.
            throw new RuntimeException(strings[1] + name + strings[2]);
        }
        if(name == null)
        {
            throw new RuntimeException(strings[3]);
        }
        TextBuilder tb = TextFactory.newBuilder();
        // depth counts the open brackets; the root entry's '[' opened below is only closed when
        // the root's cursor runs out.
        int depth = 0;
        tb.appendChar('[');
        appendName(tb, name);
        tb.appendChar('=');
        if(indent)
        {
            tb.append(Node.NEWLINE);
        }
        depth++;
        // Starting true makes the first pass write a class entry for the root, whatever its type.
        boolean writeClass = true;
        Stack stack = Stack.create();
        Node current = node;
        Cursor cursor = null;
        // childNumber is never reset, so generated names keep counting across the whole tree: two
        // unnamed children of one node get 1 and 2, and the next unnamed child anywhere gets 3.
        for(int childNumber = 1;;)
        {
            // A class entry is written as [MEMBER_CLASS_CHILD=class name]; the continue re-enters
            // the loop with the flag cleared so members follow.
            if(writeClass)
            {
                writeClass = false;
                if(indent)
                {
                    for(int level = 0; level < depth; level++)
                    {
                        tb.append(ObjectDumper.TABULATOR);
                    }

                }
                tb.appendChar('[');
                tb.append(Node.MEMBER_CLASS_CHILD);
                tb.appendChar('=');
                appendClassName(tb, current.getClass());
                tb.appendChar(']');
                if(indent)
                {
                    tb.append(Node.NEWLINE);
                }
                continue;
            }
            // A null cursor means current has just been entered, either as the root or right after
            // descending.
            if(cursor == null)
            {
                if(current instanceof IndexedNode)
                {
                    cursor = ((IndexedNode)current).cursor();
                } else
                {
                    cursor = config.bind(current).members();
                }
            }
            if(cursor.hasNext())
            {
                Object value;
                ResourceStream memberName;
                if(current instanceof IndexedNode)
                {
                    value = cursor.next();
                    // Dereferencing the value makes a null element fail here with a
                    // NullPointerException.
                    value.getClass();
                    if(value instanceof ResourceStream)
                    {
                        memberName = ((IndexedNode)current).childName(cursor.index());
                    } else
                    if((memberName = ((IndexedNode)current).childName(cursor.index())) == null)
                    {
                        writeClass = true;
                    } else
                    if(!config.bind(current).member(memberName).isDeclared())
                    {
                        writeClass = true;
                    }
                    if(memberName == null)
                    {
                        // Unnamed children are named CHILD_NAME followed by the running counter.
                        TextBuilder nameBuilder = TextBuilder.create();
                        nameBuilder.append(CHILD_NAME);
                        nameBuilder.appendInt(childNumber++);
                        memberName = nameBuilder.toStream();
                    }
                } else
                {
                    memberName = (ResourceStream)cursor.next();
                    // bind and member position config on this member, so isSkipped, memberType and
                    // the value accessors all refer to it.
                    config.bind(current).member(memberName);
                    if(config.isSkipped())
                    {
                        continue;
                    }
                    Class cls = config.memberType();
                    // Void.TYPE also reports isPrimitive and would reach the final else.
                    if(cls.isPrimitive())
                    {
                        if(indent)
                        {
                            for(int level = 0; level < depth; level++)
                            {
                                tb.append(ObjectDumper.TABULATOR);
                            }

                        }
                        tb.appendChar('[');
                        appendMemberName(tb, current.getClass(), memberName);
                        tb.appendChar('=');
                        ResourceStream text;
                        if(cls == Boolean.TYPE)
                        {
                            text = Primitives.toStream(config.booleanValue());
                        } else
                        if(cls == Character.TYPE)
                        {
                            text = Primitives.toStream(config.charValue());
                        } else
                        if(cls == Byte.TYPE)
                        {
                            text = Primitives.toStream(config.byteValue());
                        } else
                        if(cls == Short.TYPE)
                        {
                            text = Primitives.toStream(config.shortValue());
                        } else
                        if(cls == Integer.TYPE)
                        {
                            text = Primitives.toStream(config.intValue());
                        } else
                        if(cls == Long.TYPE)
                        {
                            text = Primitives.toStream(config.longValue());
                        } else
                        if(cls == Float.TYPE)
                        {
                            text = Primitives.toStream(config.floatValue());
                        } else
                        if(cls == Double.TYPE)
                        {
                            text = Primitives.toStream(config.doubleValue());
                        } else
                        {
                            throw new RuntimeException(strings[4]);
                        }
                        tb.append(text);
                        // The text stream is only needed for the append, so it is freed right
                        // after.
                        text.delete();
                        tb.appendChar(']');
                        if(indent)
                        {
                            tb.append(Node.NEWLINE);
                        }
                        continue;
                    }
                    value = config.value();
                }
                // String values pass through appendName, so with encodeNames on, a string starting
                // with '@' is written as its encoded form inside the quotes.
                if(value instanceof ResourceStream)
                {
                    ResourceStream text = (ResourceStream)value;
                    if(indent)
                    {
                        for(int level = 0; level < depth; level++)
                        {
                            tb.append(ObjectDumper.TABULATOR);
                        }

                    }
                    tb.appendChar('[');
                    appendMemberName(tb, current.getClass(), memberName);
                    tb.appendChar('=');
                    tb.appendChar('"');
                    appendName(tb, text);
                    tb.appendChar('"');
                    tb.appendChar(']');
                    if(indent)
                    {
                        tb.append(Node.NEWLINE);
                    }
                    continue;
                }
                // Values that are neither a ResourceStream nor a Node write nothing.
                if(value instanceof Node)
                {
                    Node child = (Node)value;
                    // remember where to resume in the parent once the child is closed
                    stack.push(current);
                    // current is pushed before cursor, so the pops below must take cursor first.
                    stack.push(cursor);
                    if(indent)
                    {
                        for(int level = 0; level < depth; level++)
                        {
                            tb.append(ObjectDumper.TABULATOR);
                        }

                    }
                    tb.appendChar('[');
                    appendMemberName(tb, current.getClass(), memberName);
                    tb.appendChar('=');
                    if(indent)
                    {
                        tb.append(Node.NEWLINE);
                    }
                    depth++;
                    // Clearing the cursor makes the next pass fetch the child's own cursor instead
                    // of resuming the parent's.
                    cursor = null;
                    current = child;
                    // An IndexedNode child always starts with a class entry; other children get
                    // one only if writeClass was set for them above.
                    if(current instanceof IndexedNode)
                    {
                        writeClass = true;
                    }
                }
                continue;
            }
            // The node's members are exhausted: free its cursor and close its entry one level
            // shallower.
            cursor.delete();
            depth--;
            if(indent)
            {
                for(int level = 0; level < depth; level++)
                {
                    tb.append(ObjectDumper.TABULATOR);
                }

            }
            tb.appendChar(']');
            if(indent)
            {
                tb.append(Node.NEWLINE);
            }
            // An empty stack means the root entry was just closed. For a root named n with one int
            // member x holding 5 and indent off, the output is [n= then the class entry, then
            // [x=5], then ].
            if(!stack.isEmpty())
            {
                cursor = (Cursor)stack.pop();
                current = (Node)stack.pop();
            } else
            {
                break;
            }
        }
        stack.delete();
        return tb.toStream();
    }

    private void appendClassName(TextBuilder tb, Class cls)
    {
        // The Java binary name is used unless the mapper returns a non-null replacement, which is
        // copied so the mapper's stream is left alone.
        ResourceStream name = ResourceStream.valueOf(cls.getName());
        if(nameMapper != null)
        {
            ResourceStream mapped = nameMapper.mapClassName(name);
            if(mapped != null)
            {
                name.delete();
                name = mapped.copy();
            }
        }
        tb.append(name);
        name.delete();
    }

    private void appendMemberName(TextBuilder tb, Class cls, ResourceStream name)
    {
        // Searches from the runtime class up through its superclasses, stopping before Object. The
        // first mapping that differs from the name wins, and a mapping equal to the name counts as
        // none, so the search keeps climbing.
        if(nameMapper != null)
        {
            do
            {
                ResourceStream nameStream = ResourceStream.valueOf(cls.getName());
                RelationIndex ri = nameMapper.memberNames(nameStream);
                nameStream.delete();
                if(ri != null)
                {
                    ResourceStream mapped = ri.lookupFirst(name);
                    if(mapped != null && !mapped.equals(name))
                    {
                        tb.append(mapped);
                        return;
                    }
                }
                cls = cls.getSuperclass();
            } while(cls != Object.class && cls != null);
        }
        // Encoding of '@' names only applies to names no mapping replaced.
        appendName(tb, name);
    }

    private void appendName(TextBuilder tb, ResourceStream name)
    {
        // Empty names write nothing, so an empty root name yields "[=".
        if(name.length() <= 0)
        {
            return;
        }
        if(!encodeNames || name.charAt(0) != '@')
        {
            tb.append(name);
        } else
        {
            tb.append(Node.MEMBER_ENCODED_NAME_PREP);
            tb.appendInt(Primitives.encodeName(name));
        }
    }

    public static ObjectDumper get()
    {
        return (ObjectDumper)pool.acquire();
    }

    /**
     * Returns this instance to the pool; it must not be used afterwards.
     */
    public void delete()
    {
        pool.release(this);
    }

    public void reuse()
    {
        // Each use starts with a fresh Config, indenting on and encoding off. nameMapper is not
        // reset here; recycle() clears it.
        config = Config.create();
        indent = true;
        encodeNames = false;
    }

    public void recycle()
    {
        // Frees the Config created in reuse(), so recycle must follow a matching reuse.
        config.delete();
        config = null;
        nameMapper = null;
    }

    static Class loadClass(String clsName)
    {
        try
        {
            return Class.forName(clsName);
        }
        catch(ClassNotFoundException ex)
        {
            // The checked exception becomes an error that keeps the original message.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // First step of the string table decoding: one-character strings get their character flipped.
    private static char[] decodeChars(String encoded)
    {
        char chars[] = encoded.toCharArray();
        if(chars.length == 1)
        {
            // an empty input never leaves this loop
            while(chars.length == 0)
            {
            }
            chars[0] ^= 65;
        }
        return chars;
    }

    // Second step: every character is flipped with a five-value repeating key.
    private static String decodeString(char chars[])
    {
        char result[] = chars;
        for(int index = 0; index < result.length; index++)
        {
            result[index] ^= index % 5 != 0 ? index % 5 != 1 ? index % 5 != 2 ? index % 5 != 3 ? 65 : 60 : 44 : 28 : 47;
        }

        // intern makes equal decoded strings share one instance.
        return new String(result).intern();
    }

    private static String strings[];

    private static Class poolClass;

static 
{
    // Entries 1 to 4 supply the exception messages used in serialize.
    strings = (new String[] {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    });
    pool = new ObjectPool(ObjectDumper.class);
    TABULATOR = ResourceStream.valueOf(decodeString(decodeChars("")));
    CHILD_NAME = ResourceStream.valueOf(decodeString(decodeChars("")));
}

}
