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

    /**
     * This only drops the values collected so far, whereas ObjectBox's close also releases the
     * native cursor.
     */
    public void close() {
        values.clear();
    }

    protected <TARGET> Cursor<TARGET> getRelationTargetCursor(Class<TARGET> targetClass) {
        return tx.store.boxFor(targetClass).cursor();
    }

    /** Takes the values whose property id is not 0; the completing call stores them and gives the id. */
    private long collect(long key, int flags, Object... idsAndValues) {
        if ((flags & PUT_FLAG_FIRST) != 0) values.clear();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            int id = (Integer) idsAndValues[i];
            if (id != 0) values.put(id, idsAndValues[i + 1]);
        }
        // Values from calls without PUT_FLAG_COMPLETE wait in the map and 0 is returned. The
        // completing call hands the whole map to the store. In ObjectBox the collect calls are
        // native static methods that write through the cursor handle, and this stub never reads
        // that handle.
        if ((flags & PUT_FLAG_COMPLETE) == 0) return 0;
        Map<Integer, Object> complete = values;
        values = new HashMap<>();
        return tx.store.putValues(entityInfo, key, complete);
    }

    protected long collect400000(long cursor, long key, int flags, int idStr1, String valueStr1,
                                 int idStr2, String valueStr2, int idStr3, String valueStr3,
                                 int idStr4, String valueStr4) {
        return collect(key, flags, idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3, idStr4, valueStr4);
    }

    protected long collect313311(long cursor, long key, int flags, int idStr1, String valueStr1,
                                 int idStr2, String valueStr2, int idStr3, String valueStr3,
                                 int idBA1, byte[] valueBA1, int idLong1, long valueLong1,
                                 int idLong2, long valueLong2, int idLong3, long valueLong3,
                                 int idInt1, int valueInt1, int idInt2, int valueInt2,
                                 int idInt3, int valueInt3, int idFloat1, float valueFloat1,
                                 int idDouble1, double valueDouble1) {
        return collect(key, flags, idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3, idBA1, valueBA1,
                idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3, idInt1, valueInt1,
                idInt2, valueInt2, idInt3, valueInt3, idFloat1, valueFloat1, idDouble1, valueDouble1);
    }

    protected long collect002033(long cursor, long key, int flags, int idLong1, long valueLong1,
                                 int idLong2, long valueLong2, int idFloat1, float valueFloat1,
                                 int idFloat2, float valueFloat2, int idFloat3, float valueFloat3,
                                 int idDouble1, double valueDouble1, int idDouble2, double valueDouble2,
                                 int idDouble3, double valueDouble3) {
        return collect(key, flags, idLong1, valueLong1, idLong2, valueLong2, idFloat1, valueFloat1,
                idFloat2, valueFloat2, idFloat3, valueFloat3, idDouble1, valueDouble1, idDouble2, valueDouble2,
                idDouble3, valueDouble3);
    }
}
