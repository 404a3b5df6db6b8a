// Stand-in for ObjectBox's Cursor (its native library is served for Linux x86 only): the generated
// cursors hand an entity's values over in collect calls, by property id; the last call stores them
// in the stand-in store and returns the entity's id.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public abstract class Cursor<T> {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;
    private Map<Integer, Object> values = new HashMap<>();

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    public void close() {
        values.clear();
    }

    protected <TARGET> Cursor<TARGET> getRelationTargetCursor(Class<TARGET> targetClass) {
        return tx.store.boxFor(targetClass).cursor();
    }

    private void add(int id, Object value) {
        if (id != 0) values.put(id, value);
    }

    private long end(long key, int flags) {
        if ((flags & PUT_FLAG_COMPLETE) == 0) return 0;
        Map<Integer, Object> complete = values;
        values = new HashMap<>();
        return tx.store.putValues(entityInfo, key, complete);
    }

    protected long collect400000(long cursor, long key, int flags, int idStr1, String valueStr1,
                                 int idStr2, String valueStr2, int idStr3, String valueStr3,
                                 int idStr4, String valueStr4) {
        if ((flags & PUT_FLAG_FIRST) != 0) values.clear();
        add(idStr1, valueStr1);
        add(idStr2, valueStr2);
        add(idStr3, valueStr3);
        add(idStr4, valueStr4);
        return end(key, flags);
    }

    protected long collect313311(long cursor, long key, int flags, int idStr1, String valueStr1,
                                 int idStr2, String valueStr2, int idStr3, String valueStr3,
                                 int idBA1, byte[] valueBA1, int idLong1, long valueLong1,
                                 int idLong2, long valueLong2, int idLong3, long valueLong3,
                                 int idInt1, int valueInt1, int idInt2, int valueInt2,
                                 int idInt3, int valueInt3, int idFloat1, float valueFloat1,
                                 int idDouble1, double valueDouble1) {
        if ((flags & PUT_FLAG_FIRST) != 0) values.clear();
        add(idStr1, valueStr1);
        add(idStr2, valueStr2);
        add(idStr3, valueStr3);
        add(idBA1, valueBA1);
        add(idLong1, valueLong1);
        add(idLong2, valueLong2);
        add(idLong3, valueLong3);
        add(idInt1, valueInt1);
        add(idInt2, valueInt2);
        add(idInt3, valueInt3);
        add(idFloat1, valueFloat1);
        add(idDouble1, valueDouble1);
        return end(key, flags);
    }

    protected long collect002033(long cursor, long key, int flags, int idLong1, long valueLong1,
                                 int idLong2, long valueLong2, int idFloat1, float valueFloat1,
                                 int idFloat2, float valueFloat2, int idFloat3, float valueFloat3,
                                 int idDouble1, double valueDouble1, int idDouble2, double valueDouble2,
                                 int idDouble3, double valueDouble3) {
        if ((flags & PUT_FLAG_FIRST) != 0) values.clear();
        add(idLong1, valueLong1);
        add(idLong2, valueLong2);
        add(idFloat1, valueFloat1);
        add(idFloat2, valueFloat2);
        add(idFloat3, valueFloat3);
        add(idDouble1, valueDouble1);
        add(idDouble2, valueDouble2);
        add(idDouble3, valueDouble3);
        return end(key, flags);
    }
}
