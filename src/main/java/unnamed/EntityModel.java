/*
 * Builds the ObjectBox model for four stored entities, Agency, RoutePersist, SearchResult and
 * Stop, as a byte array and wraps it in a BoxStoreBuilder. buildModelBytes sets the model-wide
 * last entity, index and relation ids, then passes one shared ModelBuilder to the four define
 * methods. Each define method opens an entity, declares its properties and closes it with
 * entityDone before the next one begins. createModel then registers the matching generated entity
 * info objects in the same order.
 */
package unnamed;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import it.fenvivo.generic.model.infomobile.AgencyEntityInfo;
import it.fenvivo.generic.model.infomobile.StopEntityInfo;
import it.fenvivo.generic.model.infomobile.persistable.RoutePersistEntityInfo;
import it.fenvivo.generic.model.planner.SearchResultEntityInfo;

public class EntityModel {

    /**
     * Each id call pairs a small sequential id with a long unique id; lastPropertyId repeats the
     * pair of the highest-numbered property, here fareUrl with id 10 and the same long value.
     */
    public static void defineAgency(final ModelBuilder eb) {
        ModelBuilder.EntityBuilder entity = eb.entity("Agency");
        entity.id(1, 4587896949395615089L).lastPropertyId(10, 3270773415997379196L);
        entity.flags(1);
        entity.property("idDb", 6).id(1, 5308619970652570404L).flags(1);
        entity.property("id", 5).id(2, 8673852918249644672L).flags(2);
        entity.property("feed", 5).id(3, 700017763350150400L).flags(2);
        // agencyId is the only indexed Agency property; its index takes model index id 1, and the
        // RoutePersist indexes continue the numbering with 2, 3 and 4.
        entity.property("agencyId", 9).id(4, 4041543889196022525L).flags(2048)
            .indexId(1, 3225116825841302780L);
        entity.property("name", 9).id(5, 5645424353127911824L);
        entity.property("url", 9).id(6, 3164760522215844691L);
        entity.property("timezone", 9).id(7, 1153318530169604543L);
        entity.property("lang", 9).id(8, 6268777385889403452L);
        entity.property("phone", 9).id(9, 2209738192764607771L);
        entity.property("fareUrl", 9).id(10, 3270773415997379196L);
        entity.entityDone();
    }

    public static void defineRoutePersist(final ModelBuilder eb) {
        ModelBuilder.EntityBuilder entity = eb.entity("RoutePersist");
        entity.id(2, 9037066981407959008L).lastPropertyId(7, 4829430971319945008L);
        entity.flags(1);
        entity.property("id", 6).id(1, 216350394094888664L).flags(1);
        entity.property("routeId", 9).id(2, 4138315233795673421L).flags(2048)
            .indexId(2, 917953817249648625L);
        entity.property("color", 9).id(3, 6816354884409252361L);
        entity.property("longName", 9).id(4, 4928622421727189073L);
        entity.property("shortName", 9).id(5, 2434718539130596459L);
        entity.property("headsign", 9).id(6, 1868491010874233610L).flags(2048)
            .indexId(3, 6160101601264189781L);
        // Declares agencyId as a property naming Agency as its target entity and agency as a
        // second name; it takes property id 7, which is why lastPropertyId above is 7, and index
        // id 4.
        entity.property("agencyId", "Agency", "agency", 11).id(7, 4829430971319945008L)
            .flags(1544).indexId(4, 6760575953992390156L);
        entity.entityDone();
    }

    public static void defineSearchResult(final ModelBuilder eb) {
        ModelBuilder.EntityBuilder entity = eb.entity("SearchResult");
        // The entity id 11 with this long value is the same pair that buildModelBytes passes to
        // lastEntityId.
        entity.id(11, 2968214519855838240L).lastPropertyId(11, 1276454628707821492L);
        entity.flags(1);
        entity.property("id", 6).id(1, 9075103953356190181L).flags(1);
        entity.property("placeId", 9).id(2, 6247025505834295520L);
        entity.property("primaryText", 9).id(3, 986583158618811884L);
        entity.property("secondaryText", 9).id(4, 7237420338602528671L);
        entity.property("positionAsString", 9).id(5, 4866031185516485612L);
        entity.property("isMyPosition", 1).id(6, 4789804463005927389L);
        // Property ids do not follow declaration order: isSet takes id 10 between ids 6 and 7, and
        // placeType, declared last, takes 11, the value lastPropertyId repeats.
        entity.property("isSet", 1).id(10, 5875630917011842463L);
        entity.property("timeOfSave", 6).id(7, 6439547770434649969L);
        entity.property("viewportNorthEastString", 9).id(8, 4612946718205221739L);
        entity.property("viewportSouthWestString", 9).id(9, 1357956017193848712L);
        entity.property("placeType", 9).id(11, 1276454628707821492L);
        entity.entityDone();
    }

    public static void defineStop(final ModelBuilder eb) {
        ModelBuilder.EntityBuilder entity = eb.entity("Stop");
        // lastPropertyId 15 refers to accessibility, whose id is higher than those of isFavourite
        // (12) and favouriteStateSaved (13), which are declared after it.
        entity.id(9, 1246673790909877807L).lastPropertyId(15, 888623250836670249L);
        entity.flags(1);
        entity.property("id", 6).id(1, 5872683231476812154L).flags(129);
        entity.property("lat", 8).id(2, 7641549989403632385L).flags(2);
        entity.property("lon", 8).id(3, 8259483292254036862L).flags(2);
        entity.property("stopId", 9).id(4, 811978842704957595L);
        entity.property("code", 9).id(5, 1849822281047913669L);
        entity.property("name", 9).id(6, 6144312740407908250L);
        entity.property("displayName", 9).id(7, 1070701076174736759L);
        entity.property("rtStopCode", 9).id(8, 5365933099479359915L);
        entity.property("point", 9).id(9, 9047286481265685642L);
        entity.property("desc", 9).id(10, 1072993223123958534L);
        entity.property("distance", 8).id(11, 4352328611627660503L).flags(2);
        entity.property("vehicleType", 5).id(14, 3155925524295946766L).flags(2);
        entity.property("accessibility", 5).id(15, 888623250836670249L).flags(2);
        entity.property("isFavourite", 1).id(12, 6359505529175038101L);
        entity.property("favouriteStateSaved", 1).id(13, 3656679451746646013L);
        entity.entityDone();
    }

    public static BoxStoreBuilder createModel() {
        // The model bytes are built first and handed to the store builder; the four entity infos
        // are then added in the order the entities were defined.
        final BoxStoreBuilder mb = new BoxStoreBuilder(buildModelBytes());
        mb.entity(AgencyEntityInfo.__INSTANCE);
        mb.entity(RoutePersistEntityInfo.entityInfo);
        mb.entity(SearchResultEntityInfo.entityInfo);
        mb.entity(StopEntityInfo.__INSTANCE);
        return mb;
    }

    public static byte[] buildModelBytes() {
        final ModelBuilder eb = new ModelBuilder();
        // The pair given to lastEntityId matches SearchResult's entity id, the highest of the four
        // defined (1, 2, 11 and 9); the relation marker is zero and no relations are declared.
        eb.lastEntityId(11, 2968214519855838240L);
        eb.lastIndexId(8, 1655796020847443931L);
        eb.lastRelationId(0, 0L);
        defineAgency(eb);
        defineRoutePersist(eb);
        defineSearchResult(eb);
        defineStop(eb);
        // build runs only after all four entities have been closed with entityDone.
        return eb.build();
    }

}
