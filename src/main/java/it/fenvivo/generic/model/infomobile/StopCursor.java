/*
 * Writes Stop objects into an ObjectBox store. put() pairs each property with its id from
 * StopEntityInfo, sending id 0 for a null value, and spreads the values over three native collect
 * calls. Strings fill the first two calls, the Integers, booleans and lat ride in the second, and
 * lon and distance go in the third. Only the third call carries the entity's key and returns the
 * assigned one, which put() writes back with setId.
 */
package it.fenvivo.generic.model.infomobile;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.internal.CursorFactory;

/**
 * {@link Cursor} for {@link Stop}.
 *
 * @see Cursor
 */
public final class StopCursor extends Cursor<Stop> {
    public static final StopEntityInfo.StopIdGetter idGetter = StopEntityInfo.__ID_GETTER;

    /**
     * These are property ids, not ordinals; vehicleTypeId, for example, is 14 while vehicleType
     * sits at ordinal 11.
     */
    public final static int latId = StopEntityInfo.lat.id;
    public final static int lonId = StopEntityInfo.lon.id;
    public final static int stopIdId = StopEntityInfo.stopId.id;
    public final static int codeId = StopEntityInfo.code.id;
    public final static int nameId = StopEntityInfo.name.id;
    public final static int displayNameId = StopEntityInfo.displayName.id;
    public final static int rtStopCodeId = StopEntityInfo.rtStopCode.id;
    public final static int pointId = StopEntityInfo.point.id;
    public final static int descId = StopEntityInfo.desc.id;
    public final static int distanceId = StopEntityInfo.distance.id;
    public final static int vehicleTypeId = StopEntityInfo.vehicleType.id;
    public final static int accessibilityId = StopEntityInfo.accessibility.id;
    public final static int favouriteId = StopEntityInfo.favourite.id;
    public final static int favouriteStateSavedId = StopEntityInfo.favouriteStateSaved.id;

    public StopCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, StopEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Stop entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(Stop entity) {
        // A property id of 0 marks a null value; the first calls are partial, the last one stores the entity.
        final String stopId = entity.getStopId();
        int stopIdOffset = stopId != null ? stopIdId : 0;
        final String code = entity.getCode();
        int codeOffset = code != null ? codeId : 0;
        final String name = entity.getName();
        int nameOffset = name != null ? nameId : 0;
        final String displayName = entity.getDisplayName();
        int displayNameOffset = displayName != null ? displayNameId : 0;
        collect400000(this.cursor, 0L, 1, stopIdOffset, stopId, codeOffset, code, nameOffset, name,
                displayNameOffset, displayName);

        final String rtStopCode = entity.getRtStopCode();
        int rtStopCodeOffset = rtStopCode != null ? rtStopCodeId : 0;
        final String point = entity.getPoint();
        int pointOffset = point != null ? pointId : 0;
        final String desc = entity.getDesc();
        int descOffset = desc != null ? descId : 0;
        final Integer vehicleType = entity.getVehicleType();
        int vehicleTypeOffset = vehicleType != null ? vehicleTypeId : 0;
        final Integer accessibility = entity.getAccessibility();
        int accessibilityOffset = accessibility != null ? accessibilityId : 0;
        final Double lat = entity.getLat();
        int latOffset = lat != null ? latId : 0;
        // Key 0L and flag 0 make this a middle call between the first call and the completing one.
        // favourite and favouriteStateSaved always send their ids because their getters return
        // primitive booleans, which cannot be null. true goes as 1 and false as 0. lat is unboxed
        // only when latOffset is non-zero.
        collect313311(
            this.cursor, 0L, 0,
            rtStopCodeOffset, rtStopCode,
            pointOffset, point,
            descOffset, desc,
            0, null,
            vehicleTypeOffset, vehicleTypeOffset != 0 ? vehicleType.intValue() : 0L,
            accessibilityOffset, accessibilityOffset != 0 ? accessibility.intValue() : 0L,
            favouriteId, entity.isFavourite() ? 1L : 0L,
            favouriteStateSavedId, entity.getFavouriteStateSaved() ? 1 : 0,
            0, 0, 0, 0, 0, 0.0F,
            latOffset, latOffset != 0 ? lat.doubleValue() : 0.0);

        final Double lon = entity.getLon();
        int lonOffset = lon != null ? lonId : 0;
        final Double distance = entity.getDistance();
        int distanceOffset = distance != null ? distanceId : 0;
        // entity.getId() of 0 makes the store assign a new key. lon and distance are unboxed only
        // when their ids are non-zero, so null Doubles never throw NullPointerException here.
        long __assignedId = collect002033(
            this.cursor, entity.getId(), 2,
                0, 0L, 0, 0L, 0, 0.0F,
                0, 0.0F, 0, 0.0F,
                lonOffset, lonOffset != 0 ? lon.doubleValue() : 0.0,
                distanceOffset, distanceOffset != 0 ? distance.doubleValue() : 0.0,
                0, 0.0);

        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * StopEntityInfo hands out one instance of this as __CURSOR_FACTORY to open a StopCursor over
     * a native cursor handle.
     */
    public static final class StopCursorFactory implements CursorFactory<Stop> {
        @Override
        public Cursor<Stop> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new StopCursor(tx, cursor, boxStore);
        }
    }
}
