// Stand-in for ObjectBox's EntityInfo (its native library is served for Linux x86 only): what the
// entity descriptors of the tree implement.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {
    Class<T> getEntityClass();

    String getEntityName();

    String getDbName();

    Property<T> getIdProperty();

    Property<T>[] getAllProperties();

    CursorFactory<T> getCursorFactory();

    IdGetter<T> getIdGetter();

    int getEntityId();
}
