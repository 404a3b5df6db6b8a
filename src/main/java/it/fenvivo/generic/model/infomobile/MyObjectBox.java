package it.fenvivo.generic.model.infomobile;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

import it.fenvivo.generic.model.infomobile.persistable.RoutePersistEntityInfo;
import it.fenvivo.generic.model.planner.SearchResultEntityInfo;

/**
 * Model of the store: the four entities, with the ids and uids of their properties and indexes.
 * Get a store with builder().androidContext(context).build().
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(AgencyEntityInfo.__INSTANCE);
        builder.entity(RoutePersistEntityInfo.entityInfo);
        builder.entity(SearchResultEntityInfo.entityInfo);
        builder.entity(StopEntityInfo.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(11, 2968214519855838240L);
        modelBuilder.lastIndexId(8, 1655796020847443931L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityAgency(modelBuilder);
        buildEntityRoutePersist(modelBuilder);
        buildEntitySearchResult(modelBuilder);
        buildEntityStop(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityAgency(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("Agency");
        entityBuilder.id(1, 4587896949395615089L).lastPropertyId(10, 3270773415997379196L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("idDb", PropertyType.Long).id(1, 5308619970652570404L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("id", PropertyType.Int).id(2, 8673852918249644672L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("feed", PropertyType.Int).id(3, 700017763350150400L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("agencyId", PropertyType.String).id(4, 4041543889196022525L)
                .flags(PropertyFlags.INDEX_HASH).indexId(1, 3225116825841302780L);
        entityBuilder.property("name", PropertyType.String).id(5, 5645424353127911824L);
        entityBuilder.property("url", PropertyType.String).id(6, 3164760522215844691L);
        entityBuilder.property("timezone", PropertyType.String).id(7, 1153318530169604543L);
        entityBuilder.property("lang", PropertyType.String).id(8, 6268777385889403452L);
        entityBuilder.property("phone", PropertyType.String).id(9, 2209738192764607771L);
        entityBuilder.property("fareUrl", PropertyType.String).id(10, 3270773415997379196L);

        entityBuilder.entityDone();
    }

    private static void buildEntityRoutePersist(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("RoutePersist");
        entityBuilder.id(2, 9037066981407959008L).lastPropertyId(7, 4829430971319945008L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 216350394094888664L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("routeId", PropertyType.String).id(2, 4138315233795673421L)
                .flags(PropertyFlags.INDEX_HASH).indexId(2, 917953817249648625L);
        entityBuilder.property("color", PropertyType.String).id(3, 6816354884409252361L);
        entityBuilder.property("longName", PropertyType.String).id(4, 4928622421727189073L);
        entityBuilder.property("shortName", PropertyType.String).id(5, 2434718539130596459L);
        entityBuilder.property("headsign", PropertyType.String).id(6, 1868491010874233610L)
                .flags(PropertyFlags.INDEX_HASH).indexId(3, 6160101601264189781L);
        entityBuilder.property("agencyId", "Agency", "agency", PropertyType.Relation).id(7, 4829430971319945008L)
                .flags(PropertyFlags.VIRTUAL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO)
                .indexId(4, 6760575953992390156L);

        entityBuilder.entityDone();
    }

    private static void buildEntitySearchResult(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("SearchResult");
        entityBuilder.id(11, 2968214519855838240L).lastPropertyId(11, 1276454628707821492L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 9075103953356190181L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("placeId", PropertyType.String).id(2, 6247025505834295520L);
        entityBuilder.property("primaryText", PropertyType.String).id(3, 986583158618811884L);
        entityBuilder.property("secondaryText", PropertyType.String).id(4, 7237420338602528671L);
        entityBuilder.property("positionAsString", PropertyType.String).id(5, 4866031185516485612L);
        entityBuilder.property("isMyPosition", PropertyType.Bool).id(6, 4789804463005927389L);
        entityBuilder.property("isSet", PropertyType.Bool).id(10, 5875630917011842463L);
        entityBuilder.property("timeOfSave", PropertyType.Long).id(7, 6439547770434649969L);
        entityBuilder.property("viewportNorthEastString", PropertyType.String).id(8, 4612946718205221739L);
        entityBuilder.property("viewportSouthWestString", PropertyType.String).id(9, 1357956017193848712L);
        entityBuilder.property("placeType", PropertyType.String).id(11, 1276454628707821492L);

        entityBuilder.entityDone();
    }

    private static void buildEntityStop(ModelBuilder modelBuilder) {
        EntityBuilder entityBuilder = modelBuilder.entity("Stop");
        entityBuilder.id(9, 1246673790909877807L).lastPropertyId(15, 888623250836670249L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long).id(1, 5872683231476812154L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("lat", PropertyType.Double).id(2, 7641549989403632385L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("lon", PropertyType.Double).id(3, 8259483292254036862L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("stopId", PropertyType.String).id(4, 811978842704957595L);
        entityBuilder.property("code", PropertyType.String).id(5, 1849822281047913669L);
        entityBuilder.property("name", PropertyType.String).id(6, 6144312740407908250L);
        entityBuilder.property("displayName", PropertyType.String).id(7, 1070701076174736759L);
        entityBuilder.property("rtStopCode", PropertyType.String).id(8, 5365933099479359915L);
        entityBuilder.property("point", PropertyType.String).id(9, 9047286481265685642L);
        entityBuilder.property("desc", PropertyType.String).id(10, 1072993223123958534L);
        entityBuilder.property("distance", PropertyType.Double).id(11, 4352328611627660503L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("vehicleType", PropertyType.Int).id(14, 3155925524295946766L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("accessibility", PropertyType.Int).id(15, 888623250836670249L)
                .flags(PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("isFavourite", PropertyType.Bool).id(12, 6359505529175038101L);
        entityBuilder.property("favouriteStateSaved", PropertyType.Bool).id(13, 3656679451746646013L);

        entityBuilder.entityDone();
    }

}
