// Replacement for the jRandomAccessFile library's B4XSerializator (own code and own format, written from the host's callers).
package anywheresoftware.b4a.randomaccessfile;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.ObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Converts objects to bytes and back: null, strings, numbers, booleans, chars, byte arrays, other arrays,
 * Maps (read back as Map.MyMap), Lists (read back as ArrayList), wrappers (their object) and custom types
 * (classes with public fields, stored by class name and field names). Format: a tagged stream, deflated,
 * behind a 4-byte magic "LXS1".
 */
public class B4XSerializator {
    private static final byte[] MAGIC = {'L', 'X', 'S', '1'};
    private static final int NULL = 0, STRING = 1, INT = 2, LONG = 3, DOUBLE = 4, FLOAT = 5, BOOLEAN = 6,
            SHORT = 7, BYTE = 8, CHAR = 9, BYTES = 10, MAP = 11, LIST = 12, ARRAY = 13, TYPE = 14;

    public byte[] ConvertObjectToBytes(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(MAGIC);
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
            write(out, obj);
        }
        return bytes.toByteArray();
    }

    public Object ConvertBytesToObject(byte[] data) throws IOException {
        // This stub writes its own format behind its own magic, so bytes made by the library's
        // B4XSerializator fail this check and are rejected.
        if (data.length < MAGIC.length || data[0] != MAGIC[0] || data[1] != MAGIC[1] || data[2] != MAGIC[2] || data[3] != MAGIC[3])
            throw new IOException("Not B4XSerializator data");
        try (DataInputStream in = new DataInputStream(new InflaterInputStream(
                new ByteArrayInputStream(data, MAGIC.length, data.length - MAGIC.length)))) {
            return read(in);
        }
    }

    private void write(DataOutputStream out, Object o) throws IOException {
        if (o instanceof AbsObjectWrapper)
            o = ((AbsObjectWrapper<?>) o).getObjectOrNull();
        else if (o instanceof ObjectWrapper)
            o = ((ObjectWrapper<?>) o).getObject();
        if (o == null) {
            out.writeByte(NULL);
        } else if (o instanceof String) {
            out.writeByte(STRING);
            writeString(out, (String) o);
        } else if (o instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) o);
        } else if (o instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) o);
        } else if (o instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble((Double) o);
        } else if (o instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat((Float) o);
        } else if (o instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean((Boolean) o);
        } else if (o instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort((Short) o);
        } else if (o instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte((Byte) o);
        } else if (o instanceof Character) {
            out.writeByte(CHAR);
            out.writeChar((Character) o);
        } else if (o instanceof byte[]) {
            byte[] b = (byte[]) o;
            out.writeByte(BYTES);
            out.writeInt(b.length);
            out.write(b);
        } else if (o instanceof java.util.Map) {
            java.util.Map<?, ?> m = (java.util.Map<?, ?>) o;
            out.writeByte(MAP);
            out.writeInt(m.size());
            for (java.util.Map.Entry<?, ?> e : m.entrySet()) {
                write(out, e.getKey());
                write(out, e.getValue());
            }
        } else if (o instanceof java.util.List) {
            java.util.List<?> l = (java.util.List<?>) o;
            out.writeByte(LIST);
            out.writeInt(l.size());
            for (Object item : l)
                write(out, item);
        } else if (o.getClass().isArray()) {
            int n = Array.getLength(o);
            out.writeByte(ARRAY);
            writeString(out, o.getClass().getComponentType().getName());
            out.writeInt(n);
            for (int i = 0; i < n; i++)
                write(out, Array.get(o, i));
        } else {
            java.util.List<Field> fields = publicFields(o.getClass());
            if (fields.isEmpty())
                throw new IOException("Type not supported by B4XSerializator: " + o.getClass().getName());
            out.writeByte(TYPE);
            writeString(out, o.getClass().getName());
            out.writeInt(fields.size());
            for (Field f : fields) {
                writeString(out, f.getName());
                try {
                    write(out, f.get(o));
                } catch (IllegalAccessException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    private Object read(DataInputStream in) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
            case NULL: return null;
            case STRING: return readString(in);
            case INT: return in.readInt();
            case LONG: return in.readLong();
            case DOUBLE: return in.readDouble();
            case FLOAT: return in.readFloat();
            case BOOLEAN: return in.readBoolean();
            case SHORT: return in.readShort();
            case BYTE: return in.readByte();
            case CHAR: return in.readChar();
            case BYTES: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return b;
            }
            case MAP: {
                int n = in.readInt();
                Map.MyMap m = new Map.MyMap();
                for (int i = 0; i < n; i++) {
                    Object k = read(in);
                    m.put(k, read(in));
                }
                return m;
            }
            case LIST: {
                int n = in.readInt();
                ArrayList<Object> l = new ArrayList<>(n);
                for (int i = 0; i < n; i++)
                    l.add(read(in));
                return l;
            }
            case ARRAY: {
                Class<?> component = classFor(readString(in));
                int n = in.readInt();
                Object a = Array.newInstance(component, n);
                for (int i = 0; i < n; i++)
                    Array.set(a, i, toFieldValue(component, read(in)));
                return a;
            }
            case TYPE: {
                Class<?> c = classFor(readString(in));
                int n = in.readInt();
                try {
                    Object o = c.getDeclaredConstructor().newInstance();
                    for (int i = 0; i < n; i++) {
                        String name = readString(in);
                        Object v = read(in);
                        Field f;
                        try {
                            f = c.getField(name);
                        } catch (NoSuchFieldException e) {
                            continue; // the type changed since it was written
                        }
                        if (v == null && ObjectWrapper.class.isAssignableFrom(f.getType()))
                            continue; // an uninitialized wrapper: keep what the constructor left
                        f.set(o, toFieldValue(f.getType(), v));
                    }
                    return o;
                } catch (ReflectiveOperationException e) {
                    throw new IOException("Cannot create " + c.getName(), e);
                }
            }
            default:
                throw new IOException("Corrupt B4XSerializator data (tag " + tag + ")");
        }
    }

    /** Wraps a value for a field or array slot whose type is a wrapper class; other values pass through. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toFieldValue(Class<?> type, Object v) throws IOException {
        if (!ObjectWrapper.class.isAssignableFrom(type) || type.isInstance(v))
            return v;
        try {
            ObjectWrapper w = (ObjectWrapper) type.getDeclaredConstructor().newInstance();
            w.setObject(v);
            return w;
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + type.getName(), e);
        }
    }

    private static java.util.List<Field> publicFields(Class<?> c) {
        java.util.List<Field> list = new ArrayList<>();
        for (Field f : c.getFields())
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                list.add(f);
        return list;
    }

    private static Class<?> classFor(String name) throws IOException {
        switch (name) {
            case "int": return int.class;
            case "long": return long.class;
            case "double": return double.class;
            case "float": return float.class;
            case "boolean": return boolean.class;
            case "short": return short.class;
            case "byte": return byte.class;
            case "char": return char.class;
            default:
        }
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            return Class.forName(name, false, cl != null ? cl : B4XSerializator.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e2) {
                throw new IOException("Unknown type: " + name, e2);
            }
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
