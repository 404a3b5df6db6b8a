/*
 * Describes the SearchResult entity to ObjectBox: its class, names, entity id, the eleven
 * properties, the id getter and the cursor factory. SearchResultCursor takes its column ids from
 * these Property constants, and the store uses allProperties to map fields to stored columns.
 * Static fields are built in declaration order, so entityInfo must exist before the properties
 * that receive it, and idProperty before primaryKeyProperty.
 */
package it.fenvivo.generic.model.planner;

import io.objectbox.internal.CursorFactory;
import io.objectbox.EntityInfo;
import io.objectbox.internal.IdGetter;
import io.objectbox.Property;

/**
 * Entity info and properties for entity "SearchResult".
 */
public final class SearchResultEntityInfo implements EntityInfo<SearchResult> {

    public final static Class<SearchResult> entityClass = SearchResult.class;
    /**
     * Returned by getCursorFactory whenever the store needs a SearchResultCursor for a
     * transaction.
     */
    public final static CursorFactory<SearchResult> cursorFactory = new SearchResultCursor.SearchResultCursorFactory();
    /**
     * Built before the Property fields, since each one is created with a reference to this
     * instance.
     */
    public final static SearchResultEntityInfo entityInfo = new SearchResultEntityInfo();
    public final static SearchResultEntityInfo.SearchResultIdGetter idGetter = new SearchResultEntityInfo.SearchResultIdGetter();

    /**
     * The arguments are the ordinal, the property id, the Java type, the name, the id flag and the
     * database name; this is the primary key.
     */
    public final static Property<SearchResult> idProperty = new Property<>(entityInfo, 0, 1, long.class, "id", true, "id");
    public final static Property<SearchResult> placeIdProperty = new Property<>(entityInfo, 1, 2, String.class, "placeId");
    public final static Property<SearchResult> primaryTextProperty = new Property<>(entityInfo, 2, 3, String.class, "primaryText");
    public final static Property<SearchResult> secondaryTextProperty = new Property<>(entityInfo, 3, 4, String.class, "secondaryText");
    public final static Property<SearchResult> positionAsStringProperty = new Property<>(entityInfo, 4, 5, String.class, "positionAsString");
    public final static Property<SearchResult> isMyPositionProperty = new Property<>(entityInfo, 5, 6, boolean.class, "isMyPosition");
    /**
     * Ordinal and id differ here: the ordinal is 6, its place in allProperties, while the property
     * id is 10, and the cursor writes by id.
     */
    public final static Property<SearchResult> isSetProperty = new Property<>(entityInfo, 6, 10, boolean.class, "isSet");
    public final static Property<SearchResult> timeOfSaveProperty = new Property<>(entityInfo, 7, 7, long.class, "timeOfSave");
    public final static Property<SearchResult> viewportNorthEastStringProperty = new Property<>(entityInfo, 8, 8, String.class, "viewportNorthEastString");
    public final static Property<SearchResult> viewportSouthWestStringProperty = new Property<>(entityInfo, 9, 9, String.class, "viewportSouthWestString");
    public final static Property<SearchResult> placeTypeProperty = new Property<>(entityInfo, 10, 11, String.class, "placeType");

    /**
     * Listed in ordinal order, 0 to 10, which differs from the property id order.
     */
    @SuppressWarnings("unchecked")
    public final static Property<SearchResult>[] allProperties = new Property[]{
            idProperty,
            placeIdProperty,
            primaryTextProperty,
            secondaryTextProperty,
            positionAsStringProperty,
            isMyPositionProperty,
            isSetProperty,
            timeOfSaveProperty,
            viewportNorthEastStringProperty,
            viewportSouthWestStringProperty,
            placeTypeProperty
    };

    /**
     * Must come after idProperty; declared earlier it would be copied while still null.
     */
    public final static Property<SearchResult> primaryKeyProperty = idProperty;

    @Override
    public IdGetter<SearchResult> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<SearchResult>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Class<SearchResult> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "SearchResult";
    }

    @Override
    public String getDbName() {
        return "SearchResult";
    }

    @Override
    public Property<SearchResult> getIdProperty() {
        return primaryKeyProperty;
    }


    @Override
    public int getEntityId() {
        // Must match the entity id recorded in the database model for SearchResult.
        return 11;
    }

    @Override
    public CursorFactory<SearchResult> getCursorFactory() {
        return cursorFactory;
    }

    public static final class SearchResultIdGetter implements IdGetter<SearchResult> {
        @Override
        public long getId(SearchResult object) {
            return object.getId();
        }
    }

}
