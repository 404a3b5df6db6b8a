// Stand-in for ObjectBox's BoxStore (its native library is served for Linux x86 only): keeps each
// entity's stored values by id, and writes them all to a file in its directory after each change,
// so that they are there again at the next start.
package io.objectbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BoxStore {
    private final Map<Class<?>, EntityInfo<?>> entities;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private final File file;
    private HashMap<String, TreeMap<Long, Map<Integer, Object>>> tables = new HashMap<>();

    @SuppressWarnings("unchecked")
    BoxStore(Map<Class<?>, EntityInfo<?>> entities, File directory) {
        this.entities = entities;
        directory.mkdirs();
        file = new File(directory, "data.ser");
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                tables = (HashMap<String, TreeMap<Long, Map<Integer, Object>>>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Can't read the store " + file, e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
        if (info == null) throw new IllegalArgumentException(entityClass + " is not an entity of this store");
        return (Box<T>) boxes.computeIfAbsent(entityClass, c -> new Box<>(this, info));
    }

    synchronized TreeMap<Long, Map<Integer, Object>> rows(EntityInfo<?> info) {
        return new TreeMap<>(tables.computeIfAbsent(info.getDbName(), name -> new TreeMap<>()));
    }

    /** Stores the values under the key, or under a new id after the highest one where the key is 0. */
    synchronized long putValues(EntityInfo<?> info, long key, Map<Integer, Object> values) {
        TreeMap<Long, Map<Integer, Object>> table = tables.computeIfAbsent(info.getDbName(), name -> new TreeMap<>());
        // New ids follow the highest id still stored, so with ids 1, 2 and 3, removing 3 lets the
        // next put get 3 again, and after removeAll ids start at 1; ObjectBox never reuses an id.
        long id = key != 0 ? key : table.isEmpty() ? 1 : table.lastKey() + 1;
        table.put(id, values);
        save();
        return id;
    }

    synchronized boolean removeValues(EntityInfo<?> info, long id) {
        TreeMap<Long, Map<Integer, Object>> table = tables.get(info.getDbName());
        boolean removed = table != null && table.remove(id) != null;
        if (removed) save();
        return removed;
    }

    synchronized void removeAllValues(EntityInfo<?> info) {
        tables.remove(info.getDbName());
        save();
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Can't write the store " + file, e);
        }
    }
}
