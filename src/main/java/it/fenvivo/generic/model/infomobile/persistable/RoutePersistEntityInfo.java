package it.fenvivo.generic.model.infomobile.persistable;

import io.objectbox.relation.ToOne;

import it.fenvivo.generic.model.infomobile.Agency;
import it.fenvivo.generic.model.infomobile.AgencyEntityInfo;

import unnamed.EntityCursorFactory;
import unnamed.EntityDescriptor;
import unnamed.EntityIdGetter;
import unnamed.EntityRelation;
import unnamed.StopProperty;
import unnamed.ToOneAccessor;

/**
 * Entity info and properties for entity "RoutePersist".
 */
public final class RoutePersistEntityInfo implements EntityDescriptor<RoutePersist> {

    /**
     * Describes RoutePersist: its class, id getter, properties, the agency relation and its cursor
     * factory.
     */
    public static final Class<RoutePersist> entityClass = RoutePersist.class;

    public static final RoutePersistIdGetter idGetter = new RoutePersistIdGetter();

    /**
     * Created before the properties that follow, since each of them is given this instance.
     */
    public static final RoutePersistEntityInfo entityInfo = new RoutePersistEntityInfo();

    /**
     * In each property the first number is its index in allProperties and the second is its id;
     * the id is the one the cursor uses as the column id.
     */
    public static final StopProperty<RoutePersist> idProperty = new StopProperty<>(entityInfo, 0, 1, long.class, "id", true, "id");

    public static final StopProperty<RoutePersist> routeIdProperty = new StopProperty<>(entityInfo, 1, 2, String.class, "routeId");

    public static final StopProperty<RoutePersist> colorProperty = new StopProperty<>(entityInfo, 2, 3, String.class, "color");

    public static final StopProperty<RoutePersist> longNameProperty = new StopProperty<>(entityInfo, 3, 4, String.class, "longName");

    public static final StopProperty<RoutePersist> shortNameProperty = new StopProperty<>(entityInfo, 4, 5, String.class, "shortName");

    public static final StopProperty<RoutePersist> headsignProperty = new StopProperty<>(entityInfo, 5, 6, String.class, "headsign");

    /**
     * The agency target id is stored in this long property, which the agency relation uses.
     */
    public static final StopProperty<RoutePersist> agencyIdProperty = new StopProperty<>(entityInfo, 6, 7, long.class, "agencyId", true);

    @Override
    public EntityIdGetter<RoutePersist> getIdGetter() {
        return idGetter;
    }

    /**
     * The order must match the first number of each property, from 0 to 6.
     */
    @SuppressWarnings("unchecked")
    public final static StopProperty<RoutePersist>[] allProperties = new StopProperty[]{
            idProperty,
            routeIdProperty,
            colorProperty,
            longNameProperty,
            shortNameProperty,
            headsignProperty,
            agencyIdProperty};

    @Override
    public StopProperty<RoutePersist>[] getAllProperties() {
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
    public EntityCursorFactory<RoutePersist> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public int getEntityId() {
        // Entity id 2; it must stay the same for rows already stored under it.
        return 2;
    }

    public static final class RoutePersistIdGetter implements EntityIdGetter<RoutePersist> {
        @Override
        public long getId(RoutePersist object) {
            // Reads the entity's id; it stays 0 until the entity is put.
            return object.getId();
        }
    }

    /**
     * The id property is the primary key.
     */
    public final static StopProperty<RoutePersist> primaryKeyProperty = idProperty;

    /** "To-one" relation of {@link RoutePersist#agency} to {@link Agency}. */
    public final static EntityRelation<RoutePersist, Agency> agencyRelation =
            new EntityRelation<>(entityInfo, AgencyEntityInfo.entityInfo,
                    agencyIdProperty,
                    new ToOneAccessor<RoutePersist, Agency>() {
                        @Override
                        public ToOne<Agency> getToOne(RoutePersist object) {
                            return object.agency;
                        }
                    });

    /**
     * Declared last and read through getCursorFactory, so a new cursor is always a
     * RoutePersistCursor.
     */
    public static final EntityCursorFactory<RoutePersist> cursorFactory = new RoutePersistCursor.RoutePersistCursorFactory();
}
