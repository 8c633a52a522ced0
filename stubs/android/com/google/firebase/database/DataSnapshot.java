/*
 * Stand-in for Firebase's DataSnapshot (firebase-database, which no registry serves): the value of a
 * location of FirebaseDatabase's tree at one moment. getValue(Class) maps a node into a class the way
 * Firebase does: through its no-argument constructor, then, for each key, a public setter of that
 * property name (setFullName for "fullName", setUser_id for "user_id") or else a public field of that
 * name; keys with neither are skipped, and a value of the wrong type fails as in Firebase.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object value, String orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, path), null);
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.get(value, path) != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** As in Firebase, every iterator() of the result is the same single pass over the children. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) for (Object key : ((Map<?, ?>) value).keySet()) children.add(child((String) key));
        if (orderBy != null) {
            Comparator<DataSnapshot> byValue = (a, b) -> FirebaseDatabase.compareValues(
                    FirebaseDatabase.get(a.value, orderBy), FirebaseDatabase.get(b.value, orderBy));
            children.sort(byValue.thenComparing(DataSnapshot::getKey, FirebaseDatabase.KEYS));
        }
        Iterator<DataSnapshot> iterator = children.iterator();
        return () -> iterator;
    }

    /** String, Long, Double, Boolean, a HashMap for a node, or null where there is nothing. */
    public Object getValue() {
        return plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object plain(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put((String) e.getKey(), plain(e.getValue()));
        return map;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        if (type == Object.class || (type.isAssignableFrom(HashMap.class) && value instanceof Map)) return plain(value);
        if (type == String.class && value instanceof String) return value;
        if ((type == Boolean.class || type == boolean.class) && value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            if (type == Float.class || type == float.class) return n.floatValue();
        }
        if (value instanceof Map && !type.isPrimitive() && !Number.class.isAssignableFrom(type)
                && type != String.class && type != Boolean.class) return bean((Map<?, ?>) value, type);
        throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }

    private static Object bean(Map<?, ?> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String key = (String) e.getKey();
                Method setter = setter(type, key);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = field(type, key);
                if (field != null) field.set(bean, convert(e.getValue(), field.getType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + type.getName() + " cannot be built from a database node", e);
        }
    }

    private static Method setter(Class<?> type, String key) {
        for (Method m : type.getMethods()) {
            String name = m.getName();
            if (name.startsWith("set") && name.length() > 3 && m.getParameterCount() == 1
                    && !Modifier.isStatic(m.getModifiers()) && propertyName(name.substring(3)).equals(key)) return m;
        }
        return null;
    }

    private static Field field(Class<?> type, String key) {
        try {
            Field f = type.getField(key);
            return Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /** Firebase's property name of a setter: its leading capitals lowered ("PhotoURL" gives "photoURL"). */
    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }
}
