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

    private Config config;

    private boolean indent;

    private NameMapper nameMapper;

    private boolean encodeNames;

    private static ObjectPool pool;

    public ObjectDumper()
    {
        config = null;
        nameMapper = null;
    }

    public void setIndent(boolean b)
    {
        indent = b;
    }

    public void setNameMapper(NameMapper mapper)
    {
        nameMapper = mapper;
    }

    public void setEncodeNames(boolean b)
    {
        encodeNames = b;
    }

    public ResourceStream serialize(Node node)
    {
        return serialize(node, node.name());
    }

    // Writes the node tree as nested [name=value] entries, walking it with an explicit stack.
    public ResourceStream serialize(Node node, ResourceStream stream)
    {
        if(node == null)
        {
            throw new RuntimeException(strings[1] + stream + strings[2]);
        }
        if(stream == null)
        {
            throw new RuntimeException(strings[3]);
        }
        TextBuilder tb = TextFactory.newBuilder();
        int i = 0;
        tb.appendChar('[');
        appendName(tb, stream);
        tb.appendChar('=');
        if(indent)
        {
            tb.append(Node.NEWLINE);
        }
        i++;
        boolean flag = true;
        Stack stack = Stack.create();
        Node node1 = node;
        Cursor cursor = null;
        for(int j = 1;;)
        {
            if(flag)
            {
                flag = false;
                if(indent)
                {
                    for(int k1 = 0; k1 < i; k1++)
                    {
                        tb.append(ObjectDumper.TABULATOR);
                    }

                }
                tb.appendChar('[');
                tb.append(Node.MEMBER_CLASS_CHILD);
                tb.appendChar('=');
                appendClassName(tb, node1.getClass());
                tb.appendChar(']');
                if(indent)
                {
                    tb.append(Node.NEWLINE);
                }
                continue;
            }
            if(cursor == null)
            {
                if(node1 instanceof IndexedNode)
                {
                    cursor = ((IndexedNode)node1).cursor();
                } else
                {
                    cursor = config.bind(node1).members();
                }
            }
            if(cursor.hasNext())
            {
                Object obj;
                ResourceStream stream1;
                if(node1 instanceof IndexedNode)
                {
                    obj = cursor.next();
                    obj.getClass();
                    if(obj instanceof ResourceStream)
                    {
                        stream1 = ((IndexedNode)node1).childName(cursor.index());
                    } else
                    if((stream1 = ((IndexedNode)node1).childName(cursor.index())) == null)
                    {
                        flag = true;
                    } else
                    if(!config.bind(node1).member(stream1).isDeclared())
                    {
                        flag = true;
                    }
                    if(stream1 == null)
                    {
                        TextBuilder tb1 = TextBuilder.create();
                        tb1.append(CHILD_NAME);
                        tb1.appendInt(j++);
                        stream1 = tb1.toStream();
                    }
                } else
                {
                    stream1 = (ResourceStream)cursor.next();
                    config.bind(node1).member(stream1);
                    if(config.isSkipped())
                    {
                        continue;
                    }
                    Class cls = config.memberType();
                    if(cls.isPrimitive())
                    {
                        if(indent)
                        {
                            for(int l1 = 0; l1 < i; l1++)
                            {
                                tb.append(ObjectDumper.TABULATOR);
                            }

                        }
                        tb.appendChar('[');
                        appendMemberName(tb, node1.getClass(), stream1);
                        tb.appendChar('=');
                        ResourceStream stream4;
                        if(cls == Boolean.TYPE)
                        {
                            stream4 = Primitives.toStream(config.booleanValue());
                        } else
                        if(cls == Character.TYPE)
                        {
                            stream4 = Primitives.toStream(config.charValue());
                        } else
                        if(cls == Byte.TYPE)
                        {
                            stream4 = Primitives.toStream(config.byteValue());
                        } else
                        if(cls == Short.TYPE)
                        {
                            stream4 = Primitives.toStream(config.shortValue());
                        } else
                        if(cls == Integer.TYPE)
                        {
                            stream4 = Primitives.toStream(config.intValue());
                        } else
                        if(cls == Long.TYPE)
                        {
                            stream4 = Primitives.toStream(config.longValue());
                        } else
                        if(cls == Float.TYPE)
                        {
                            stream4 = Primitives.toStream(config.floatValue());
                        } else
                        if(cls == Double.TYPE)
                        {
                            stream4 = Primitives.toStream(config.doubleValue());
                        } else
                        {
                            throw new RuntimeException(strings[4]);
                        }
                        tb.append(stream4);
                        stream4.delete();
                        tb.appendChar(']');
                        if(indent)
                        {
                            tb.append(Node.NEWLINE);
                        }
                        continue;
                    }
                    obj = config.value();
                }
                if(obj instanceof ResourceStream)
                {
                    ResourceStream stream2 = (ResourceStream)obj;
                    if(indent)
                    {
                        for(int i2 = 0; i2 < i; i2++)
                        {
                            tb.append(ObjectDumper.TABULATOR);
                        }

                    }
                    tb.appendChar('[');
                    appendMemberName(tb, node1.getClass(), stream1);
                    tb.appendChar('=');
                    tb.appendChar('"');
                    appendName(tb, stream2);
                    tb.appendChar('"');
                    tb.appendChar(']');
                    if(indent)
                    {
                        tb.append(Node.NEWLINE);
                    }
                    continue;
                }
                if(obj instanceof Node)
                {
                    Node node2 = (Node)obj;
                    // remember where to resume in the parent once the child is closed
                    stack.push(node1);
                    stack.push(cursor);
                    if(indent)
                    {
                        for(int j2 = 0; j2 < i; j2++)
                        {
                            tb.append(ObjectDumper.TABULATOR);
                        }

                    }
                    tb.appendChar('[');
                    appendMemberName(tb, node1.getClass(), stream1);
                    tb.appendChar('=');
                    if(indent)
                    {
                        tb.append(Node.NEWLINE);
                    }
                    i++;
                    cursor = null;
                    node1 = node2;
                    if(node1 instanceof IndexedNode)
                    {
                        flag = true;
                    }
                }
                continue;
            }
            cursor.delete();
            i--;
            if(indent)
            {
                for(int k2 = 0; k2 < i; k2++)
                {
                    tb.append(ObjectDumper.TABULATOR);
                }

            }
            tb.appendChar(']');
            if(indent)
            {
                tb.append(Node.NEWLINE);
            }
            if(!stack.isEmpty())
            {
                cursor = (Cursor)stack.pop();
                node1 = (Node)stack.pop();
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
        ResourceStream stream = ResourceStream.valueOf(cls.getName());
        if(nameMapper != null)
        {
            ResourceStream stream1 = nameMapper.mapClassName(stream);
            if(stream1 != null)
            {
                stream.delete();
                stream = stream1.copy();
            }
        }
        tb.append(stream);
        stream.delete();
    }

    private void appendMemberName(TextBuilder tb, Class cls, ResourceStream name)
    {
        if(nameMapper != null)
        {
            do
            {
                ResourceStream nameStream = ResourceStream.valueOf(cls.getName());
                RelationIndex ri = nameMapper.memberNames(nameStream);
                nameStream.delete();
                if(ri != null)
                {
                    ResourceStream stream2 = ri.lookupFirst(name);
                    if(stream2 != null && !stream2.equals(name))
                    {
                        tb.append(stream2);
                        return;
                    }
                }
                cls = cls.getSuperclass();
            } while(cls != (ObjectDumper.objectClass != null ? ObjectDumper.objectClass : (ObjectDumper.objectClass = Object.class)) && cls != null);
        }
        appendName(tb, name);
    }

    private void appendName(TextBuilder tb, ResourceStream stream)
    {
        if(stream.length() <= 0)
        {
            return;
        }
        if(!encodeNames || stream.charAt(0) != '@')
        {
            tb.append(stream);
        } else
        {
            tb.append(Node.MEMBER_ENCODED_NAME_PREP);
            tb.appendInt(Primitives.encodeName(stream));
        }
    }

    public static ObjectDumper get()
    {
        return (ObjectDumper)pool.acquire();
    }

    public void delete()
    {
        pool.release(this);
    }

    public void reuse()
    {
        config = Config.create();
        indent = true;
        encodeNames = false;
    }

    public void recycle()
    {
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

        return new String(result).intern();
    }

    private static String strings[];

    private static Class poolClass;

    private static Class objectClass;

static 
{
    strings = (new String[] {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    });
    pool = new ObjectPool(ObjectDumper.class);
    TABULATOR = ResourceStream.valueOf(decodeString(decodeChars("")));
    CHILD_NAME = ResourceStream.valueOf(decodeString(decodeChars("")));
}

}
