/*
 * Writes Agency objects into an ObjectBox store. put() reads every property and pairs each
 * non-null value with its property id from AgencyEntityInfo. The values are split over two native
 * collect calls, each with a fixed set of string and number slots. Only the final call returns the
 * key, which put() writes back into idDb so the object keeps its stored id.
 */
package it.fenvivo.generic.model.infomobile;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.internal.CursorFactory;

/**
 * {@link Cursor} for {@link Agency}.
 *
 * @see Cursor
 */
public final class AgencyCursor extends Cursor<Agency> {
    public final static AgencyEntityInfo.AgencyIdGetter idGetter = AgencyEntityInfo.__ID_GETTER;

    public final static int idId = AgencyEntityInfo.id.id;
    public final static int feedId = AgencyEntityInfo.feed.id;
    public final static int agencyIdId = AgencyEntityInfo.agencyId.id;
    public final static int nameId = AgencyEntityInfo.name.id;
    public final static int urlId = AgencyEntityInfo.url.id;
    public final static int timezoneId = AgencyEntityInfo.timezone.id;
    public final static int langId = AgencyEntityInfo.lang.id;
    public final static int phoneId = AgencyEntityInfo.phone.id;
    public final static int fareUrlId = AgencyEntityInfo.fareUrl.id;

    public AgencyCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AgencyEntityInfo.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Agency entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(Agency entity) {
        // A property id of 0 marks a null value; the first call is partial, the last one stores the entity.
        final String agencyId = entity.getAgencyId();
        int agencyIdOffset = agencyId != null ? agencyIdId : 0;
        final String name = entity.getName();
        int nameOffset = name != null ? nameId : 0;
        final String url = entity.getUrl();
        int urlOffset = url != null ? urlId : 0;
        final String timezone = entity.getTimezone();
        int timezoneOffset = timezone != null ? timezoneId : 0;
        collect400000(this.cursor, 0L, 1, agencyIdOffset, agencyId, nameOffset, name, urlOffset, url,
                timezoneOffset, timezone);

        final String lang = entity.getLang();
        int langOffset = lang != null ? langId : 0;
        final String phone = entity.getPhone();
        int phoneOffset = phone != null ? phoneId : 0;
        final String fareUrl = entity.getFareUrl();
        int fareUrlOffset = fareUrl != null ? fareUrlId : 0;
        // The Integer id is an ordinary property, separate from the key idDb that the final call
        // receives.
        final Integer id = entity.getId();
        int idOffset = id != null ? idId : 0;
        final Integer feed = entity.getFeed();
        int feedOffset = feed != null ? feedId : 0;
        // An idDb of 0 makes the store assign a new key, and unused slots are passed with id 0.
        // Each Integer is unboxed only when its id is non-zero, so a null id or feed never reaches
        // intValue() and cannot throw NullPointerException.
        long __assignedId = collect313311(this.cursor, entity.getIdDb(), 2, langOffset, lang, phoneOffset, phone,
                fareUrlOffset, fareUrl, 0, null, idOffset, idOffset != 0 ? id.intValue() : 0L, feedOffset,
                feedOffset != 0 ? feed.intValue() : 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        entity.setIdDb(__assignedId);
        return __assignedId;
    }

    /**
     * AgencyEntityInfo hands out one instance of this as __CURSOR_FACTORY to open an AgencyCursor
     * over a native cursor handle.
     */
    public static final class AgencyCursorFactory implements CursorFactory<Agency> {
        @Override
        public Cursor<Agency> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AgencyCursor(tx, cursor, boxStore);
        }
    }
}
