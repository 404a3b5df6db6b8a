// Stand-in for ObjectBox's Box (its native library is served for Linux x86 only): puts, reads,
// removes and queries one entity's objects in the stand-in store. An object is read back from its
// stored values into a new instance, field by field, as the entity's properties name them.
package io.objectbox;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import io.objectbox.query.QueryBuilder;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> info;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    Cursor<T> cursor() {
        return info.getCursorFactory().createCursor(new Transaction(store), 0, store);
    }

    public long put(T entity) {
        synchronized (store) {
            return cursor().put(entity);
        }
    }

    public void put(Collection<T> entities) {
        synchronized (store) {
            // Each object is stored, and the file rewritten, on its own, so a failure partway
            // keeps the earlier ones; ObjectBox puts a collection in one transaction.
            for (T entity : entities) put(entity);
        }
    }

    public List<T> getAll() {
        return find((id, values) -> true);
    }

    public boolean remove(T entity) {
        return store.removeValues(info, info.getIdGetter().getId(entity));
    }

    public void removeAll() {
        store.removeAllValues(info);
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this, info);
    }

    /** The objects whose id and stored values pass the condition, in the order of their ids. */
    public List<T> find(BiPredicate<Long, Map<Integer, Object>> condition) {
        List<T> found = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : store.rows(info).entrySet()) {
            if (condition.test(row.getKey(), row.getValue())) found.add(read(row.getKey(), row.getValue()));
        }
        return found;
    }

    private T read(long id, Map<Integer, Object> values) {
        try {
            Constructor<T> constructor = info.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Property<T> property : info.getAllProperties()) {
                Field field = field(info.getEntityClass(), property.name);
                // A property with no field, such as a to-one relation's target id, is skipped, so
                // an object read back has no target id in its ToOne, unlike ObjectBox, which
                // restores it.
                if (field == null) continue;
                Object value = property == info.getIdProperty() ? (Object) id : values.get(property.id);
                if (value == null && field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                field.set(entity, convert(value, field.getType()));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't read a " + info.getEntityName() + " back", e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) return value;
        Number n = (Number) value;
        if (type == boolean.class || type == Boolean.class) return n.longValue() != 0;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        return value;
    }
}
