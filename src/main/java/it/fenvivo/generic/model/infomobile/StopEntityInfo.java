package it.fenvivo.generic.model.infomobile;

import unnamed.CursorProvider;
import unnamed.EntityMetadata;
import unnamed.IdAccessor;
import unnamed.StopProperty;

/**
 * Properties, cursor factory and id getter of entity "Stop".
 */
public final class StopEntityInfo implements EntityMetadata<Stop> {

    public final static Class<Stop> __ENTITY_CLASS = Stop.class;

    public final static CursorProvider<Stop> __CURSOR_FACTORY = new StopCursor.StopCursorFactory();

    public final static StopIdGetter __ID_GETTER = new StopIdGetter();

    /**
     * Must be declared before the properties below, which take __INSTANCE at class initialization
     * and would otherwise receive null.
     */
    public final static StopEntityInfo __INSTANCE = new StopEntityInfo();

    public final static StopProperty<Stop> id = new StopProperty<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static StopProperty<Stop> lat = new StopProperty<>(__INSTANCE, 1, 2, Double.class, "lat");

    public final static StopProperty<Stop> lon = new StopProperty<>(__INSTANCE, 2, 3, Double.class, "lon");

    public final static StopProperty<Stop> stopId = new StopProperty<>(__INSTANCE, 3, 4, String.class, "stopId");

    public final static StopProperty<Stop> code = new StopProperty<>(__INSTANCE, 4, 5, String.class, "code");

    public final static StopProperty<Stop> name = new StopProperty<>(__INSTANCE, 5, 6, String.class, "name");

    public final static StopProperty<Stop> displayName = new StopProperty<>(__INSTANCE, 6, 7, String.class, "displayName");

    public final static StopProperty<Stop> rtStopCode = new StopProperty<>(__INSTANCE, 7, 8, String.class, "rtStopCode");

    public final static StopProperty<Stop> point = new StopProperty<>(__INSTANCE, 8, 9, String.class, "point");

    public final static StopProperty<Stop> desc = new StopProperty<>(__INSTANCE, 9, 10, String.class, "desc");

    public final static StopProperty<Stop> distance = new StopProperty<>(__INSTANCE, 10, 11, Double.class, "distance");

    /**
     * From here the second number departs from the first: vehicleType and accessibility use 14 and
     * 15, while favourite and favouriteStateSaved use 12 and 13.
     */
    public final static StopProperty<Stop> vehicleType = new StopProperty<>(__INSTANCE, 11, 14, Integer.class, "vehicleType");

    public final static StopProperty<Stop> accessibility = new StopProperty<>(__INSTANCE, 12, 15, Integer.class, "accessibility");

    /**
     * The stored name is "isFavourite" while the field is favourite, and StopCursor refers to it
     * as favouriteId.
     */
    public final static StopProperty<Stop> favourite = new StopProperty<>(__INSTANCE, 13, 12, boolean.class, "isFavourite");

    public final static StopProperty<Stop> favouriteStateSaved = new StopProperty<>(__INSTANCE, 14, 13, boolean.class, "favouriteStateSaved");

    /**
     * Listed in the order of each property's first number, 0 to 14.
     */
    @SuppressWarnings("unchecked")
    public final static StopProperty<Stop>[] __ALL_PROPERTIES = new StopProperty[]{
        id,
        lat,
        lon,
        stopId,
        code,
        name,
        displayName,
        rtStopCode,
        point,
        desc,
        distance,
        vehicleType,
        accessibility,
        favourite,
        favouriteStateSaved
    };

    /**
     * Here the key is the primitive long property named id, which StopIdGetter also reads.
     */
    public final static StopProperty<Stop> __ID_PROPERTY = id;

    @Override
    public Class<Stop> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "Stop";
    }

    @Override
    public StopProperty<Stop>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorProvider<Stop> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdAccessor<Stop> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityTypeId() {
        // Fixed type id 9, while AgencyEntityInfo returns 1.
        return 9;
    }

    public static final class StopIdGetter implements IdAccessor<Stop> {
        @Override
        public long getId(Stop object) {
            // StopCursor passes this id as the key of its last collect call and writes the
            // returned id back with setId.
            return object.getId();
        }
    }

}
