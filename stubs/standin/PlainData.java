// Shared by the stand-ins for Firebase Realtime Database and Cloud Firestore (not part of any Firebase SDK):
// turns the app's objects into plain data (maps, lists, strings, longs, doubles, booleans, null) and back,
// mapping beans through their getters, setters and public fields, and orders plain values.
package standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlainData {

    private PlainData() {
    }

    /** Plain form of a value: a bean becomes a map of its getters and public fields. */
    public static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), toData(e.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                list.add(toData(o));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Arrays are not supported, use Lists: " + value.getClass().getName());
        }
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method m : value.getClass().getMethods()) {
                String name = propertyName(m, m.getName().startsWith("is") ? "is" : "get", 0);
                if (name != null && m.getDeclaringClass() != Object.class && !m.isSynthetic()) {
                    // Every public non-static getter and is-method is read here, whatever
                    // annotations it has, whereas Firebase's mapper skips members marked @Exclude
                    // and renames those marked @PropertyName.
                    map.put(name, toData(m.invoke(value)));
                }
            }
            for (Field f : value.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    map.put(f.getName(), toData(f.get(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not read " + value.getClass().getName(), e);
        }
        return map;
    }

    /** Value of the given type made from plain data; throws IllegalArgumentException if it doesn't fit. */
    @SuppressWarnings("unchecked")
    public static Object fromData(Object data, Type type) {
        if (type instanceof WildcardType) {
            type = ((WildcardType) type).getUpperBounds()[0];
        }
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        Class<?> c = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (data == null) {
            return null;
        }
        if (c == Object.class) {
            return fromData(data, data instanceof Map ? Map.class : data instanceof List ? List.class : data.getClass());
        }
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (!(c == String.class ? data instanceof String : data instanceof Boolean)) {
                throw mismatch(data, c);
            }
            return data;
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(data instanceof Number)) {
                throw mismatch(data, c);
            }
            Number n = (Number) data;
            // Narrowing here never checks range, so 3000000000L becomes -1294967296 as an int,
            // whereas Firebase's mapper throws for a number outside the 32-bit range instead of
            // wrapping it.
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == short.class || c == Short.class) return n.shortValue();
            if (c == byte.class || c == Byte.class) return n.byteValue();
            return n;
        }
        if (c.isEnum() && data instanceof String) {
            return Enum.valueOf(c.asSubclass(Enum.class), (String) data);
        }
        if (Map.class.isAssignableFrom(c)) {
            if (!(data instanceof Map)) {
                throw mismatch(data, c);
            }
            Map<String, Object> map = c.isInterface() ? new HashMap<>() : (Map<String, Object>) newInstance(c);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
                map.put(e.getKey(), fromData(e.getValue(), args != null ? args[1] : Object.class));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(c)) {
            Collection<?> items = data instanceof Map ? ((Map<?, ?>) data).values() : data instanceof List ? (List<?>) data : null;
            if (items == null) {
                throw mismatch(data, c);
            }
            Collection<Object> list = c.isInterface() ? new ArrayList<>() : (Collection<Object>) newInstance(c);
            for (Object o : items) {
                list.add(fromData(o, args != null ? args[0] : Object.class));
            }
            return list;
        }
        if (!(data instanceof Map)) {
            throw mismatch(data, c);
        }
        Object bean = newInstance(c);
        try {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) data).entrySet()) {
                Method setter = null;
                for (Method m : c.getMethods()) {
                    if (e.getKey().equals(propertyName(m, "set", 1))) {
                        setter = m;
                    }
                }
                if (setter != null) {
                    Object v = fromData(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, v);
                    }
                    continue;
                }
                Field f;
                try {
                    f = c.getField(e.getKey());
                } catch (NoSuchFieldException unknownKey) {
                    // A key with neither a setter nor a public field is dropped silently, while
                    // Firebase's mapper logs a warning for it.
                    continue;
                }
                Object v = fromData(e.getValue(), f.getGenericType());
                if (!Modifier.isStatic(f.getModifiers()) && (v != null || !f.getType().isPrimitive())) {
                    f.set(bean, v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not fill " + c.getName(), e);
        }
        return bean;
    }

    /** Order of plain values: null, false, true, numbers, strings, then lists and maps (equal among themselves). */
    public static int compare(Object a, Object b) {
        // Lists and maps all compare as equal here. Firestore instead puts arrays before maps and
        // orders each by its contents, and Realtime Database orders object values by their keys.
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 1) return Boolean.compare((Boolean) a, (Boolean) b);
        if (ra == 2) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 3) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    /** "getUserName" with prefix "get" and no parameters gives "userName"; null if m is no such accessor. */
    private static String propertyName(Method m, String prefix, int params) {
        String n = m.getName();
        if (!n.startsWith(prefix) || n.length() == prefix.length() || m.getParameterTypes().length != params
                || Modifier.isStatic(m.getModifiers()) || params == 0 && m.getReturnType() == void.class) {
            return null;
        }
        return Character.toLowerCase(n.charAt(prefix.length())) + n.substring(prefix.length() + 1);
    }

    private static Object newInstance(Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(c.getName() + " needs a constructor without arguments", e);
        }
    }

    private static IllegalArgumentException mismatch(Object data, Class<?> c) {
        return new IllegalArgumentException("Can't convert " + data.getClass().getName() + " to " + c.getName());
    }
}
