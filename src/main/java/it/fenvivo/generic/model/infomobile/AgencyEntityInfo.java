/*
 * Describes the Agency entity to ObjectBox: its class, its name, ten properties with idDb as the
 * key, and the shared cursor factory and id getter. Each of these is a static singleton returned
 * by a getter. AgencyCursor copies the property ids from these fields when it writes objects.
 */
package it.fenvivo.generic.model.infomobile;

import io.objectbox.internal.CursorFactory;
import io.objectbox.EntityInfo;
import io.objectbox.internal.IdGetter;
import io.objectbox.Property;

/**
 * Properties, cursor factory and id getter of entity "Agency".
 */
public final class AgencyEntityInfo implements EntityInfo<Agency> {

    public static final Class<Agency> __ENTITY_CLASS = Agency.class;

    public static final CursorFactory<Agency> __CURSOR_FACTORY = new AgencyCursor.AgencyCursorFactory();

    public static final AgencyIdGetter __ID_GETTER = new AgencyIdGetter();

    /**
     * This must stay above the Property fields. Static fields initialise in textual order, so a
     * Property created before this line would receive a null entity info.
     */
    public final static AgencyEntityInfo __INSTANCE = new AgencyEntityInfo();

    /**
     * Arguments are entity info, ordinal, property id, type and name; the extra true marks idDb as
     * the key property.
     */
    public final static Property<Agency> idDb = new Property<>(__INSTANCE, 0, 1, long.class, "idDb", true, "idDb");

    public final static Property<Agency> id = new Property<>(__INSTANCE, 1, 2, Integer.class, "id");

    public final static Property<Agency> feed = new Property<>(__INSTANCE, 2, 3, Integer.class, "feed");

    public final static Property<Agency> agencyId = new Property<>(__INSTANCE, 3, 4, String.class, "agencyId");

    public final static Property<Agency> name = new Property<>(__INSTANCE, 4, 5, String.class, "name");

    public final static Property<Agency> url = new Property<>(__INSTANCE, 5, 6, String.class, "url");

    public final static Property<Agency> timezone = new Property<>(__INSTANCE, 6, 7, String.class, "timezone");

    public final static Property<Agency> lang = new Property<>(__INSTANCE, 7, 8, String.class, "lang");

    public final static Property<Agency> phone = new Property<>(__INSTANCE, 8, 9, String.class, "phone");

    public final static Property<Agency> fareUrl = new Property<>(__INSTANCE, 9, 10, String.class, "fareUrl");

    /**
     * Listed in ordinal order, 0 to 9, matching the second argument of each Property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Agency>[] __ALL_PROPERTIES = new Property[]{
        idDb,
        id,
        feed,
        agencyId,
        name,
        url,
        timezone,
        lang,
        phone,
        fareUrl
    };

    /**
     * This is idDb, so getIdProperty(), AgencyIdGetter and AgencyCursor.put all agree on the same
     * key.
     */
    public final static Property<Agency> __ID_PROPERTY = idDb;

    @Override
    public Class<Agency> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "Agency";
    }

    @Override
    public String getDbName() {
        return "Agency";
    }

    @Override
    public Property<Agency> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<Agency>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<Agency> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Agency> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    /**
     * Reads the key from idDb, not from the Integer id property.
     */
    public static final class AgencyIdGetter implements IdGetter<Agency> {
        @Override
        public long getId(Agency object) {
            return object.getIdDb();
        }
    }

}
