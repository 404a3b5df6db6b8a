package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.Preconditions;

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
        public final Key sourceKey;
        public final List<Key> alternateKeys;
        public final DataFetcher<Data> dataFetcher;

        public LoadData(Key sourceKey, DataFetcher<Data> dataFetcher) {
            this(sourceKey, Collections.<Key>emptyList(), dataFetcher);
        }

        public LoadData(Key sourceKey, List<Key> alternateKeys, DataFetcher<Data> dataFetcher) {
            this.sourceKey = Preconditions.checkNotNull(sourceKey);
            this.alternateKeys = Preconditions.checkNotNull(alternateKeys);
            this.dataFetcher = Preconditions.checkNotNull(dataFetcher);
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
                                 Options options);

    /**
     * Returns true if this ModelLoader is capable of producing data for the given Model.
     *
     * @param model The model to load data for.
     */
    boolean handles(Model model);
}
