/*
 * Describes the RoutePersist entity to ObjectBox: its class, names, entity id, the seven
 * properties, the id getter, the cursor factory and the to-one relation to Agency. The store reads
 * these values to map entity fields to stored columns, and RoutePersistCursor reads its column ids
 * from the Property constants. The static fields build in declaration order, so entityInfo exists
 * before the properties that refer to it, and idProperty exists before primaryKeyProperty copies
 * it.
 */
package it.fenvivo.generic.model.infomobile.persistable;

import io.objectbox.relation.ToOne;

import it.fenvivo.generic.model.infomobile.Agency;
import it.fenvivo.generic.model.infomobile.AgencyEntityInfo;

import io.objectbox.internal.CursorFactory;
import io.objectbox.EntityInfo;
import io.objectbox.internal.IdGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.Property;
import io.objectbox.internal.ToOneGetter;

/**
 * Entity info and properties for entity "RoutePersist".
 */
public final class RoutePersistEntityInfo implements EntityInfo<RoutePersist> {

    public static final Class<RoutePersist> entityClass = RoutePersist.class;

    public static final RoutePersistIdGetter idGetter = new RoutePersistIdGetter();

    /**
     * Must be created before the Property fields below, since each of them is handed this instance
     * when it is built.
     */
    public static final RoutePersistEntityInfo entityInfo = new RoutePersistEntityInfo();

    /**
     * The arguments are the ordinal, the property id, the Java type, the name, the id flag and the
     * database name; this is the primary key.
     */
    public static final Property<RoutePersist> idProperty = new Property<>(entityInfo, 0, 1, long.class, "id", true, "id");

    public static final Property<RoutePersist> routeIdProperty = new Property<>(entityInfo, 1, 2, String.class, "routeId");

    public static final Property<RoutePersist> colorProperty = new Property<>(entityInfo, 2, 3, String.class, "color");

    public static final Property<RoutePersist> longNameProperty = new Property<>(entityInfo, 3, 4, String.class, "longName");

    public static final Property<RoutePersist> shortNameProperty = new Property<>(entityInfo, 4, 5, String.class, "shortName");

    public static final Property<RoutePersist> headsignProperty = new Property<>(entityInfo, 5, 6, String.class, "headsign");

    /**
     * Holds the Agency target id of the agency relation and is the property agencyRelation links
     * through.
     */
    public static final Property<RoutePersist> agencyIdProperty = new Property<>(entityInfo, 6, 7, long.class, "agencyId", true);

    @Override
    public IdGetter<RoutePersist> getIdGetter() {
        return idGetter;
    }

    /**
     * The order matches the ordinals 0 to 6 given to each property above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<RoutePersist>[] allProperties = new Property[]{
            idProperty,
            routeIdProperty,
            colorProperty,
            longNameProperty,
            shortNameProperty,
            headsignProperty,
            agencyIdProperty};

    @Override
    public Property<RoutePersist>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Class<RoutePersist> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "RoutePersist";
    }

    @Override
    public String getDbName() {
        return "RoutePersist";
    }

    @Override
    public Property<RoutePersist> getIdProperty() {
        return primaryKeyProperty;
    }

    @Override
    public CursorFactory<RoutePersist> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public int getEntityId() {
        // Must match the entity id recorded in the database model for RoutePersist.
        return 2;
    }

    public static final class RoutePersistIdGetter implements IdGetter<RoutePersist> {
        @Override
        public long getId(RoutePersist object) {
            return object.getId();
        }
    }

    /**
     * Declared after idProperty; earlier in the class it would be read while still null.
     */
    public final static Property<RoutePersist> primaryKeyProperty = idProperty;

    /** "To-one" relation of {@link RoutePersist#agency} to {@link Agency}. */
    public final static RelationInfo<RoutePersist, Agency> agencyRelation =
            new RelationInfo<>(entityInfo, AgencyEntityInfo.__INSTANCE,
                    agencyIdProperty,
                    new ToOneGetter<RoutePersist, Agency>() {
                        // Lets ObjectBox reach the agency relation of any RoutePersist without
                        // reflection.
                        @Override
                        public ToOne<Agency> getToOne(RoutePersist object) {
                            return object.agency;
                        }
                    });

    /**
     * Created last; getCursorFactory returns it to the store when a cursor is needed.
     */
    public static final CursorFactory<RoutePersist> cursorFactory = new RoutePersistCursor.RoutePersistCursorFactory();
}
