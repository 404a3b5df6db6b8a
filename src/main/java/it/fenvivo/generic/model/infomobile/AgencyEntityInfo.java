package it.fenvivo.generic.model.infomobile;

import unnamed.CursorProvider;
import unnamed.EntityMetadata;
import unnamed.IdAccessor;
import unnamed.StopProperty;

/**
 * Properties, cursor factory and id getter of entity "Agency".
 */
public final class AgencyEntityInfo implements EntityMetadata<Agency> {

    public static final Class<Agency> __ENTITY_CLASS = Agency.class;

    public static final CursorProvider<Agency> __CURSOR_FACTORY = new AgencyCursor.AgencyCursorFactory();

    public static final AgencyIdGetter __ID_GETTER = new AgencyIdGetter();

    /**
     * Must be declared before the properties below, which take __INSTANCE at class initialization
     * and would otherwise receive null.
     */
    public final static AgencyEntityInfo __INSTANCE = new AgencyEntityInfo();

    public final static StopProperty<Agency> idDb = new StopProperty<>(__INSTANCE, 0, 1, long.class, "idDb", true, "idDb");

    /**
     * The first number matches the position in __ALL_PROPERTIES. In this entity the second number
     * is always one higher.
     */
    public final static StopProperty<Agency> id = new StopProperty<>(__INSTANCE, 1, 2, Integer.class, "id");

    public final static StopProperty<Agency> feed = new StopProperty<>(__INSTANCE, 2, 3, Integer.class, "feed");

    public final static StopProperty<Agency> agencyId = new StopProperty<>(__INSTANCE, 3, 4, String.class, "agencyId");

    public final static StopProperty<Agency> name = new StopProperty<>(__INSTANCE, 4, 5, String.class, "name");

    public final static StopProperty<Agency> url = new StopProperty<>(__INSTANCE, 5, 6, String.class, "url");

    public final static StopProperty<Agency> timezone = new StopProperty<>(__INSTANCE, 6, 7, String.class, "timezone");

    public final static StopProperty<Agency> lang = new StopProperty<>(__INSTANCE, 7, 8, String.class, "lang");

    public final static StopProperty<Agency> phone = new StopProperty<>(__INSTANCE, 8, 9, String.class, "phone");

    public final static StopProperty<Agency> fareUrl = new StopProperty<>(__INSTANCE, 9, 10, String.class, "fareUrl");

    /**
     * Listed in the order of each property's first number, 0 to 9.
     */
    @SuppressWarnings("unchecked")
    public final static StopProperty<Agency>[] __ALL_PROPERTIES = new StopProperty[]{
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
     * The key is idDb. The property named id is a plain nullable Integer that AgencyCursor stores
     * as data.
     */
    public final static StopProperty<Agency> __ID_PROPERTY = idDb;

    @Override
    public Class<Agency> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        // A fixed string, so renaming the Java class leaves it unchanged.
        return "Agency";
    }

    @Override
    public StopProperty<Agency>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorProvider<Agency> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdAccessor<Agency> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityTypeId() {
        // Fixed type id 1, while StopEntityInfo returns 9.
        return 1;
    }

    public static final class AgencyIdGetter implements IdAccessor<Agency> {
        @Override
        public long getId(Agency object) {
            // Reads idDb, matching __ID_PROPERTY.
            return object.getIdDb();
        }
    }

}
