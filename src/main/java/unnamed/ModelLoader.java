package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Translates a data model into a concrete data type that a {@link ModelDataFetcher} can fetch.
 *
 * @param <Model> The type of the model.
 * @param <Data>  The type of the data produced for the model.
 */
public interface ModelLoader<Model, Data> {

    /**
     * Holds the key identifying the data backing the model, a list of alternate keys, and a
     * data fetcher for retrieving that data.
     *
     * @param <Data> The type of the fetched data.
     */
    class LoadData<Data> {
        public final CacheKey sourceKey;
        public final List<CacheKey> alternateKeys;
        public final ModelDataFetcher<Data> dataFetcher;

        public LoadData(CacheKey sourceKey, ModelDataFetcher<Data> dataFetcher) {
            this(sourceKey, Collections.<CacheKey>emptyList(), dataFetcher);
        }

        public LoadData(CacheKey sourceKey, List<CacheKey> alternateKeys, ModelDataFetcher<Data> dataFetcher) {
            this.sourceKey = NullChecks.checkNotNull(sourceKey);
            this.alternateKeys = NullChecks.checkNotNull(alternateKeys);
            this.dataFetcher = NullChecks.checkNotNull(dataFetcher);
        }
    }

    /**
     * Returns the {@link LoadData} for the given model.
     *
     * @param model   The model to produce a key, fetcher pair for.
     * @param width   The target width.
     * @param height  The target height.
     * @param options The options to use when building the load data.
     */
    LoadData<Data> buildLoadData(Model model, int width, int height,
                                 LoadOptions options);

    /**
     * Returns true if this ModelLoader is capable of producing data for the given Model.
     *
     * @param model The model to load data for.
     */
    boolean handles(Model model);
}
