/*
 * Describes the Stop entity to ObjectBox: its class, its name, fifteen properties with id as the
 * key, and the shared cursor factory and id getter. All of these are held in static fields and
 * returned by the getters. StopCursor copies the property ids from these fields, so changing an id
 * here changes the id that put() sends for that value.
 */
package it.fenvivo.generic.model.infomobile;

import io.objectbox.internal.CursorFactory;
import io.objectbox.EntityInfo;
import io.objectbox.internal.IdGetter;
import io.objectbox.Property;

/**
 * Properties, cursor factory and id getter of entity "Stop".
 */
public final class StopEntityInfo implements EntityInfo<Stop> {

    public final static Class<Stop> __ENTITY_CLASS = Stop.class;

    public final static CursorFactory<Stop> __CURSOR_FACTORY = new StopCursor.StopCursorFactory();

    public final static StopIdGetter __ID_GETTER = new StopIdGetter();

    /**
     * This must precede the Property fields, because static fields initialise in textual order and
     * each Property is built with this instance. If it were moved lower, each Property would get
     * null instead.
     */
    public final static StopEntityInfo __INSTANCE = new StopEntityInfo();

    /**
     * Arguments are entity info, ordinal, property id, type and name; true marks id as the key
     * that StopIdGetter and StopCursor.put use.
     */
    public final static Property<Stop> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Stop> lat = new Property<>(__INSTANCE, 1, 2, Double.class, "lat");

    public final static Property<Stop> lon = new Property<>(__INSTANCE, 2, 3, Double.class, "lon");

    public final static Property<Stop> stopId = new Property<>(__INSTANCE, 3, 4, String.class, "stopId");

    public final static Property<Stop> code = new Property<>(__INSTANCE, 4, 5, String.class, "code");

    public final static Property<Stop> name = new Property<>(__INSTANCE, 5, 6, String.class, "name");

    public final static Property<Stop> displayName = new Property<>(__INSTANCE, 6, 7, String.class, "displayName");

    public final static Property<Stop> rtStopCode = new Property<>(__INSTANCE, 7, 8, String.class, "rtStopCode");

    public final static Property<Stop> point = new Property<>(__INSTANCE, 8, 9, String.class, "point");

    public final static Property<Stop> desc = new Property<>(__INSTANCE, 9, 10, String.class, "desc");

    public final static Property<Stop> distance = new Property<>(__INSTANCE, 10, 11, Double.class, "distance");

    /**
     * Ordinal and property id diverge from here. vehicleType is ordinal 11 but id 14, and
     * accessibility is ordinal 12 but id 15. favourite and favouriteStateSaved take ids 12 and 13
     * at ordinals 13 and 14.
     */
    public final static Property<Stop> vehicleType = new Property<>(__INSTANCE, 11, 14, Integer.class, "vehicleType");

    public final static Property<Stop> accessibility = new Property<>(__INSTANCE, 12, 15, Integer.class, "accessibility");

    /**
     * The Java field is favourite, but the property name given is isFavourite.
     */
    public final static Property<Stop> favourite = new Property<>(__INSTANCE, 13, 12, boolean.class, "isFavourite");

    public final static Property<Stop> favouriteStateSaved = new Property<>(__INSTANCE, 14, 13, boolean.class, "favouriteStateSaved");

    /**
     * Kept in ordinal order, 0 to 14, not in property id order.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Stop>[] __ALL_PROPERTIES = new Property[]{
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

    public final static Property<Stop> __ID_PROPERTY = id;

    @Override
    public Class<Stop> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "Stop";
    }

    @Override
    public String getDbName() {
        return "Stop";
    }

    @Override
    public Property<Stop> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<Stop>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<Stop> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Stop> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return 9;
    }

    public static final class StopIdGetter implements IdGetter<Stop> {
        @Override
        public long getId(Stop object) {
            return object.getId();
        }
    }

}
