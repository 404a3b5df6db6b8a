/*
 * Writes RoutePersist entities to the ObjectBox store through the native cursor. put first stores
 * a pending Agency target through its own Agency cursor. It then sends the string properties in
 * two collect calls, with the agency target id in the second call, which returns the stored id.
 * Column constants are property ids taken from RoutePersistEntityInfo, and the nested factory
 * builds this cursor for a transaction.
 */
package it.fenvivo.generic.model.infomobile.persistable;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

import it.fenvivo.generic.model.infomobile.Agency;

import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link RoutePersist}.
 */
public final class RoutePersistCursor extends Cursor<RoutePersist> {
    /**
     * Shared getter from the entity info, so both classes read the id the same way.
     */
    public static final RoutePersistEntityInfo.RoutePersistIdGetter idGetter = RoutePersistEntityInfo.idGetter;

    /**
     * These are property ids, not ordinals, and they mark which slot each value fills in the
     * collect calls.
     */
    public static final int routeIdColumn = RoutePersistEntityInfo.routeIdProperty.id;
    public static final int colorColumn = RoutePersistEntityInfo.colorProperty.id;
    public static final int longNameColumn = RoutePersistEntityInfo.longNameProperty.id;
    public static final int shortNameColumn = RoutePersistEntityInfo.shortNameProperty.id;
    public static final int headsignColumn = RoutePersistEntityInfo.headsignProperty.id;
    public static final int agencyIdColumn = RoutePersistEntityInfo.agencyIdProperty.id;

    @Override
    public long getId(RoutePersist entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(final RoutePersist entity) {
        ToOne<Agency> agency = entity.agency;
        // A new or changed Agency must be stored before this row, so that getTargetId below
        // returns the agency's assigned id rather than 0.
        if (agency != null && agency.internalRequiresPutTarget()) {
            Cursor<Agency> targetCursor = getRelationTargetCursor(Agency.class);
            try {
                agency.internalPutTarget(targetCursor);
            } finally {
                // The relation cursor is closed in finally, so it is released even when putting
                // the target throws.
                targetCursor.close();
            }
        }
        String routeId = entity.getRouteId();
        // A column id of 0 marks the slot as empty, so a null string is left out of the row
        // instead of being written.
        int idRouteId = routeId != null ? routeIdColumn : 0;
        String color = entity.getColor();
        int idColor = color != null ? colorColumn : 0;
        String longName = entity.getLongName();

        int idLongName = longName != null ? longNameColumn : 0;
        String shortName = entity.getShortName();
        int idShortName = shortName != null ? shortNameColumn : 0;
        // The first call starts the row (PUT_FLAG_FIRST) with up to four strings; the second call
        // must follow to finish it.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                idRouteId, routeId,
                idColor, color,
                idLongName, longName,
                idShortName, shortName);
        String headsign = entity.getHeadsign();
        int idHeadsign = headsign != null ? headsignColumn : 0;
        // The second call finishes the row with the headsign and the agency target id. Given an
        // entity id of 0, it returns a newly assigned id.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                idHeadsign, headsign,
                0, null,
                0, null,
                0, null,
                agencyIdColumn, entity.agency.getTargetId(),
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0.0f,
                0, 0.0d);

        // Writing the id back lets a later put update this row rather than insert another.
        entity.setId(id);
        attachBoxStore(entity);
        return id;
    }

    /**
     * Gives the entity the store reference that its relation needs to resolve or store the Agency
     * target later.
     */
    public final void attachBoxStore(final RoutePersist entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    public RoutePersistCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RoutePersistEntityInfo.entityInfo, boxStore);
    }

    /**
     * Returned by RoutePersistEntityInfo.getCursorFactory so the store can open a cursor inside
     * each transaction.
     */
    public static final class RoutePersistCursorFactory implements CursorFactory<RoutePersist> {
        @Override
        public Cursor<RoutePersist> createCursor(Transaction tx, long cursor, BoxStore boxStoreDone) {
            return new RoutePersistCursor(tx, cursor, boxStoreDone);
        }
    }
}
