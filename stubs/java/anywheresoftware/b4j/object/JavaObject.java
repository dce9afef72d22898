// Replacement for the B4J JavaObject library (own code, written from the host's callers).
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection on any object. A wrapped Class stands for its static members (and then for the
 * Class object's own methods). Methods, constructors and fields must be public; arguments match
 * by their boxed types, numbers convert between primitive types, and a String converts to an
 * enum parameter's constant.
 */
public class JavaObject extends AbsObjectWrapper<Object> {

    private static Class<?> load(String className) throws ClassNotFoundException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl != null) {
            try {
                return Class.forName(className, true, cl);
            } catch (ClassNotFoundException e) {
                // fall through
            }
        }
        return Class.forName(className);
    }

    /** Wraps the class itself (for static methods and fields). */
    public JavaObject InitializeStatic(String className) throws Exception {
        setObject(load(className));
        return this;
    }

    /** Wraps a new instance made by the first public constructor that accepts the arguments. */
    public JavaObject InitializeNewInstance(String className, Object[] args) throws Exception {
        Class<?> c = load(className);
        Object[] a = args == null ? new Object[0] : args;
        for (int pass = 0; pass < 2; pass++) {
            for (Constructor<?> k : c.getConstructors()) {
                Object[] conv = convert(k, a, pass == 1);
                if (conv != null) {
                    setObject(unwrap(() -> k.newInstance(conv)));
                    return this;
                }
            }
        }
        throw new RuntimeException("Constructor not found: " + className + signature(a));
    }

    /** Calls a public method of the wrapped object (static methods when a Class is wrapped). */
    public Object RunMethod(String name, Object[] args) throws Exception {
        Object target = getObject();
        Object[] a = args == null ? new Object[0] : args;
        if (target instanceof Class) {
            Object[] found = find((Class<?>) target, name, a, true);
            if (found != null) {
                return invoke((Method) found[0], null, (Object[]) found[1]);
            }
        }
        Object[] found = find(target.getClass(), name, a, false);
        if (found == null) {
            throw new RuntimeException("Method not found: " + target.getClass().getName() + "." + name + signature(a));
        }
        return invoke((Method) found[0], target, (Object[]) found[1]);
    }

    /** The value of a public field (static when a Class is wrapped). */
    public Object GetField(String name) throws Exception {
        Object target = getObject();
        if (target instanceof Class) {
            try {
                Field f = ((Class<?>) target).getField(name);
                if (Modifier.isStatic(f.getModifiers())) {
                    return f.get(null);
                }
            } catch (NoSuchFieldException e) {
                // fall through to the Class object's own fields
            }
        }
        return target.getClass().getField(name).get(target);
    }

    /** GetField, with the value wrapped in a new JavaObject. */
    public JavaObject GetFieldJO(String name) throws Exception {
        JavaObject jo = new JavaObject();
        jo.setObject(GetField(name));
        return jo;
    }

    private static Object[] find(Class<?> cls, String name, Object[] a, boolean staticOnly) {
        for (int pass = 0; pass < 2; pass++) {
            for (Method m : cls.getMethods()) {
                if (!m.getName().equals(name) || (staticOnly && !Modifier.isStatic(m.getModifiers()))) {
                    continue;
                }
                Object[] conv = convert(m, a, pass == 1);
                if (conv != null) {
                    return new Object[] {m, conv};
                }
            }
        }
        return null;
    }

    private interface Call {
        Object call() throws Exception;
    }

    private static Object unwrap(Call c) throws Exception {
        try {
            return c.call();
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof Exception) {
                throw (Exception) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw e;
        }
    }

    private static Object invoke(Method m, Object target, Object[] args) throws Exception {
        Method pm = publicVersion(m);
        return unwrap(() -> pm.invoke(target, args));
    }

    /** The same method declared by a public class or interface (a public method of a hidden class is not callable). */
    private static Method publicVersion(Method m) {
        if (Modifier.isPublic(m.getDeclaringClass().getModifiers())) {
            return m;
        }
        java.util.ArrayDeque<Class<?>> todo = new java.util.ArrayDeque<>();
        todo.add(m.getDeclaringClass());
        while (!todo.isEmpty()) {
            Class<?> c = todo.poll();
            if (Modifier.isPublic(c.getModifiers())) {
                try {
                    return c.getMethod(m.getName(), m.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    // keep looking
                }
            }
            if (c.getSuperclass() != null) {
                todo.add(c.getSuperclass());
            }
            todo.addAll(java.util.Arrays.asList(c.getInterfaces()));
        }
        return m;
    }

    /** The arguments converted for this method/constructor, or null if they do not fit. */
    private static Object[] convert(Executable e, Object[] a, boolean loose) {
        Class<?>[] p = e.getParameterTypes();
        if (p.length != a.length) {
            return null;
        }
        Object[] out = new Object[a.length];
        for (int i = 0; i < p.length; i++) {
            Class<?> t = box(p[i]);
            Object v = a[i];
            if (v == null) {
                if (p[i].isPrimitive()) {
                    return null;
                }
                out[i] = null;
            } else if (t.isInstance(v)) {
                out[i] = v;
            } else if (!loose) {
                return null;
            } else if (v instanceof Number && Number.class.isAssignableFrom(t)) {
                out[i] = number((Number) v, t);
                if (out[i] == null) {
                    return null;
                }
            } else if (v instanceof String && t.isEnum()) {
                out[i] = enumConstant(t, (String) v);
                if (out[i] == null) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return out;
    }

    private static Object enumConstant(Class<?> t, String name) {
        for (Object c : t.getEnumConstants()) {
            if (((Enum<?>) c).name().equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static Object number(Number n, Class<?> t) {
        if (t == Integer.class) {
            return n.intValue();
        } else if (t == Long.class) {
            return n.longValue();
        } else if (t == Double.class) {
            return n.doubleValue();
        } else if (t == Float.class) {
            return n.floatValue();
        } else if (t == Short.class) {
            return n.shortValue();
        } else if (t == Byte.class) {
            return n.byteValue();
        }
        return null;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) {
            return Integer.class;
        } else if (c == long.class) {
            return Long.class;
        } else if (c == double.class) {
            return Double.class;
        } else if (c == float.class) {
            return Float.class;
        } else if (c == boolean.class) {
            return Boolean.class;
        } else if (c == short.class) {
            return Short.class;
        } else if (c == byte.class) {
            return Byte.class;
        } else if (c == char.class) {
            return Character.class;
        }
        return Void.class;
    }

    private static String signature(Object[] a) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < a.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(a[i] == null ? "null" : a[i].getClass().getSimpleName());
        }
        return sb.append(")").toString();
    }
}
