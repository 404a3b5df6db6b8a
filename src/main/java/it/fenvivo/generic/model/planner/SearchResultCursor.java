/*
 * Writes SearchResult entities to the ObjectBox store through the native cursor. put reads each
 * property, marks null strings as empty slots, and sends the values in two collect calls. The
 * second call also carries the save time and the two booleans, and it returns the stored id, which
 * is written back to the entity. Column numbers are property ids read from SearchResultEntityInfo.
 * The nested factory builds the cursor for a transaction.
 */
package it.fenvivo.generic.model.planner;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.internal.CursorFactory;

/**
 * Cursor class for {@link SearchResult}.
 */
public final class SearchResultCursor extends Cursor<SearchResult> {
    
    /**
     * Shared getter from the entity info, so cursor and info read the id the same way.
     */
    public static final SearchResultEntityInfo.SearchResultIdGetter idGetter = SearchResultEntityInfo.idGetter;

    /**
     * These hold property ids, not ordinals; for example isSetColumn is 10 and timeOfSaveColumn is
     * 7.
     */
    public static final int placeIdColumn = SearchResultEntityInfo.placeIdProperty.id;
    public static final int primaryTextColumn = SearchResultEntityInfo.primaryTextProperty.id;
    public static final int secondaryTextColumn = SearchResultEntityInfo.secondaryTextProperty.id;
    public static final int positionAsStringColumn = SearchResultEntityInfo.positionAsStringProperty.id;
    public static final int isMyPositionColumn = SearchResultEntityInfo.isMyPositionProperty.id;
    public static final int isSetColumn = SearchResultEntityInfo.isSetProperty.id;
    public static final int timeOfSaveColumn = SearchResultEntityInfo.timeOfSaveProperty.id;
    public static final int viewportNorthEastStringColumn = SearchResultEntityInfo.viewportNorthEastStringProperty.id;
    public static final int viewportSouthWestStringColumn = SearchResultEntityInfo.viewportSouthWestStringProperty.id;
    public static final int placeTypeColumn = SearchResultEntityInfo.placeTypeProperty.id;
    @Override
    public long getId(SearchResult entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(final SearchResult entity) {
        String placeId = entity.getPlaceId();
        // A column id of 0 tells the collect call to skip the slot, so a null string is not
        // stored.
        int idPlaceId = placeId != null ? placeIdColumn : 0;
        String primaryText = entity.getPrimaryText();
        int idPrimaryText = primaryText != null ? primaryTextColumn : 0;
        String secondaryText = entity.getSecondaryText();
        int idSecondaryText = secondaryText != null ? secondaryTextColumn : 0;
        String positionAsString = entity.getPositionAsString();
        int idPositionAsString = positionAsString != null ? positionAsStringColumn : 0;
        // Starts the row with PUT_FLAG_FIRST and the first four strings; the second call below
        // must follow to finish it.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                idPlaceId, placeId,
                idPrimaryText, primaryText,
                idSecondaryText, secondaryText,
                idPositionAsString, positionAsString);
        String viewportNorthEastString = entity.getViewportNorthEastString();
        int idViewportNorthEastString = viewportNorthEastString != null ? viewportNorthEastStringColumn : 0;
        String viewportSouthWestString = entity.getViewportSouthWestString();
        int idViewportSouthWestString = viewportSouthWestString != null ? viewportSouthWestStringColumn : 0;
        String placeType = entity.getPlaceType();
        int idPlaceType = placeType != null ? placeTypeColumn : 0;
        // Finishes the row with PUT_FLAG_COMPLETE: the three remaining strings, the save time in a
        // long slot and each boolean as 1 or 0 in an int slot. The unused byte array, float and
        // double slots carry column 0. An entity id of 0 gets a new id back.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                idViewportNorthEastString, viewportNorthEastString,
                idViewportSouthWestString, viewportSouthWestString,
                idPlaceType, placeType,
                0, null,
                timeOfSaveColumn, entity.getTimeOfSave(),
                isMyPositionColumn, entity.isMyPosition() ? 1 : 0,
                isSetColumn, entity.isSet() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0.0f,
                0, 0.0d);
        // Writing the id back makes a later put of this object update the same row. No box store
        // is attached, since this entity has no relations to resolve.
        entity.setId(id);
        return id;
    }

    /**
     * Binds the native cursor handle to this entity's info, so the column ids above refer to
     * SearchResult properties.
     */
    public SearchResultCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SearchResultEntityInfo.entityInfo, boxStore);
    }

    public static final class SearchResultCursorFactory implements CursorFactory<SearchResult> {
        @Override
        public Cursor<SearchResult> createCursor(Transaction tx, long cursor, BoxStore boxStoreDone) {
            return new SearchResultCursor(tx, cursor, boxStoreDone);
        }
    }
}
