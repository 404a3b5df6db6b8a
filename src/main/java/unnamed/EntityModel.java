package unnamed;

import it.fenvivo.generic.model.infomobile.AgencyEntityInfo;
import it.fenvivo.generic.model.infomobile.StopEntityInfo;
import it.fenvivo.generic.model.infomobile.persistable.RoutePersistEntityInfo;
import it.fenvivo.generic.model.planner.SearchResultEntityInfo;

public class EntityModel {

    /**
     * In every entity, setLastIdentity repeats the id and uid of the highest-numbered property.
     * That property is not always the last one declared. Keep this pairing when adding a property.
     */
    public static void defineAgency(final EntityBuilder eb) {
        EntityBuilder.Entity entity = eb.entity("Agency");
        entity.setIdentity(1, 4587896949395615089L).setLastIdentity(10, 3270773415997379196L);
        entity.setPrimaryKeyIndex(1);
        entity.property("idDb", 6).setPropertyId(1, 5308619970652570404L).setFlags(1);
        entity.property("id", 5).setPropertyId(2, 8673852918249644672L).setFlags(2);
        entity.property("feed", 5).setPropertyId(3, 700017763350150400L).setFlags(2);
        // This index identity, 1, is one of four numbered 1 to 4 across all entities. routeId,
        // headsign and the agency relation hold 2 to 4.
        entity.property("agencyId", 9).setPropertyId(4, 4041543889196022525L).setFlags(2048)
            .setIdentity(1, 3225116825841302780L);
        entity.property("name", 9).setPropertyId(5, 5645424353127911824L);
        entity.property("url", 9).setPropertyId(6, 3164760522215844691L);
        entity.property("timezone", 9).setPropertyId(7, 1153318530169604543L);
        entity.property("lang", 9).setPropertyId(8, 6268777385889403452L);
        entity.property("phone", 9).setPropertyId(9, 2209738192764607771L);
        entity.property("fareUrl", 9).setPropertyId(10, 3270773415997379196L);
        entity.finish();
    }

    public static void defineRoutePersist(final EntityBuilder eb) {
        EntityBuilder.Entity entity = eb.entity("RoutePersist");
        entity.setIdentity(2, 9037066981407959008L).setLastIdentity(7, 4829430971319945008L);
        entity.setPrimaryKeyIndex(1);
        entity.property("id", 6).setPropertyId(1, 216350394094888664L).setFlags(1);
        entity.property("routeId", 9).setPropertyId(2, 4138315233795673421L).setFlags(2048)
            .setIdentity(2, 917953817249648625L);
        entity.property("color", 9).setPropertyId(3, 6816354884409252361L);
        entity.property("longName", 9).setPropertyId(4, 4928622421727189073L);
        entity.property("shortName", 9).setPropertyId(5, 2434718539130596459L);
        entity.property("headsign", 9).setPropertyId(6, 1868491010874233610L).setFlags(2048)
            .setIdentity(3, 6160101601264189781L);
        // Links RoutePersist to the Agency entity under the name agency. The link is property 7
        // and carries its own index identity, 4.
        entity.relation("agencyId", "Agency", "agency", 11).setPropertyId(7, 4829430971319945008L)
            .setFlags(1544).setIdentity(4, 6760575953992390156L);
        entity.finish();
    }

    public static void defineSearchResult(final EntityBuilder eb) {
        EntityBuilder.Entity entity = eb.entity("SearchResult");
        // Entity id 11 and its uid are the same pair passed to setVersion in buildModelBytes.
        entity.setIdentity(11, 2968214519855838240L).setLastIdentity(11, 1276454628707821492L);
        entity.setPrimaryKeyIndex(1);
        entity.property("id", 6).setPropertyId(1, 9075103953356190181L).setFlags(1);
        entity.property("placeId", 9).setPropertyId(2, 6247025505834295520L);
        entity.property("primaryText", 9).setPropertyId(3, 986583158618811884L);
        entity.property("secondaryText", 9).setPropertyId(4, 7237420338602528671L);
        entity.property("positionAsString", 9).setPropertyId(5, 4866031185516485612L);
        entity.property("isMyPosition", 1).setPropertyId(6, 4789804463005927389L);
        // Property id 10 is declared between ids 6 and 7. The last identity still points at id 11,
        // placeType.
        entity.property("isSet", 1).setPropertyId(10, 5875630917011842463L);
        entity.property("timeOfSave", 6).setPropertyId(7, 6439547770434649969L);
        entity.property("viewportNorthEastString", 9).setPropertyId(8, 4612946718205221739L);
        entity.property("viewportSouthWestString", 9).setPropertyId(9, 1357956017193848712L);
        entity.property("placeType", 9).setPropertyId(11, 1276454628707821492L);
        entity.finish();
    }

    public static void defineStop(final EntityBuilder eb) {
        EntityBuilder.Entity entity = eb.entity("Stop");
        // The last identity is id 15, accessibility, even though ids 12 and 13 are declared after
        // it.
        entity.setIdentity(9, 1246673790909877807L).setLastIdentity(15, 888623250836670249L);
        entity.setPrimaryKeyIndex(1);
        entity.property("id", 6).setPropertyId(1, 5872683231476812154L).setFlags(129);
        entity.property("lat", 8).setPropertyId(2, 7641549989403632385L).setFlags(2);
        entity.property("lon", 8).setPropertyId(3, 8259483292254036862L).setFlags(2);
        entity.property("stopId", 9).setPropertyId(4, 811978842704957595L);
        entity.property("code", 9).setPropertyId(5, 1849822281047913669L);
        entity.property("name", 9).setPropertyId(6, 6144312740407908250L);
        entity.property("displayName", 9).setPropertyId(7, 1070701076174736759L);
        entity.property("rtStopCode", 9).setPropertyId(8, 5365933099479359915L);
        entity.property("point", 9).setPropertyId(9, 9047286481265685642L);
        entity.property("desc", 9).setPropertyId(10, 1072993223123958534L);
        entity.property("distance", 8).setPropertyId(11, 4352328611627660503L).setFlags(2);
        // Ids 14 and 15 come before 12 and 13 here. Each id and uid pair is what identifies a
        // property, not its position in this list.
        entity.property("vehicleType", 5).setPropertyId(14, 3155925524295946766L).setFlags(2);
        entity.property("accessibility", 5).setPropertyId(15, 888623250836670249L).setFlags(2);
        entity.property("isFavourite", 1).setPropertyId(12, 6359505529175038101L);
        entity.property("favouriteStateSaved", 1).setPropertyId(13, 3656679451746646013L);
        entity.finish();
    }

    public static ModelRegistry createModel() {
        // Registers one EntityInfo for each of the four entities defined in the model bytes.
        final ModelRegistry mb = new ModelRegistry(buildModelBytes());
        mb.register(AgencyEntityInfo.instance);
        mb.register(RoutePersistEntityInfo.instance);
        mb.register(SearchResultEntityInfo.instance);
        mb.register(StopEntityInfo.instance);
        return mb;
    }

    public static byte[] buildModelBytes() {
        final EntityBuilder eb = new EntityBuilder();
        // Same id and uid as the SearchResult entity, the highest entity id among 1, 2, 9 and 11.
        eb.setVersion(11, 2968214519855838240L);
        eb.setModelId(8, 1655796020847443931L);
        eb.setLastId(0, 0L);
        defineAgency(eb);
        defineRoutePersist(eb);
        defineSearchResult(eb);
        defineStop(eb);
        return eb.buildBytes();
    }

}
