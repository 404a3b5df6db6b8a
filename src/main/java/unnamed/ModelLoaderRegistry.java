/*
 * Keeps model loader factories keyed by model and data class and serves the loaders for a model
 * object. Loader lists are built from MultiModelLoaderFactory per runtime model class and cached
 * as unmodifiable lists. register and append change the factories and then empty the cache, so the
 * next lookup rebuilds the list. getModelLoaders keeps only the loaders whose handles accepts the
 * object and throws NoModelLoaderAvailableException when none exist or none accept it.
 */
package unnamed;

import com.bumptech.glide.Registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelLoaderRegistry {
    public final ModelLoaderCache cache = new ModelLoaderCache();
    public final MultiModelLoaderFactory factories;

    public ModelLoaderRegistry(Pool<List<Throwable>> throwableListPool) {
        this(new MultiModelLoaderFactory(throwableListPool));
    }

    public synchronized <Model, Data> void register(Class<Model> modelClass, Class<Data> dataClass, ModelLoaderFactory<? extends Model, ? extends Data> factory) {
        this.factories.add(modelClass, dataClass, factory);
        // Clearing after adding matters: a class cached before this call would otherwise keep its
        // old list without the new factory.
        this.cache.clear();
    }

    public synchronized List<Class<?>> getDataClasses(Class<?> modelClass) {
        return this.factories.getDataClasses(modelClass);
    }

    public <A> List<ModelLoader<A, ?>> getModelLoaders(A model) {
        // This method is not synchronized; the shared cache and factory lookups happen inside the
        // synchronized getLoaders.
        List<ModelLoader<A,?>> modelLoaders = this.getLoaders(classOf(model));
        if (modelLoaders.isEmpty()) {
            throw new Registry.NoModelLoaderAvailableException(model);
        }
        int size = modelLoaders.size();
        List<ModelLoader<A,?>> filteredLoaders = Collections.emptyList();
        boolean isEmpty = true;
        int i = 0;
        while (i < size) {
            ModelLoader<A,?> loader = modelLoaders.get(i);
            if (loader.handles(model)) {
                // The result list is allocated only at the first accepting loader and sized to the
                // loaders still left; with three loaders where only the second and third accept,
                // it gets capacity 2, and when none accept the empty list stays.
                if (isEmpty) {
                    filteredLoaders = new ArrayList<>(size - i);
                    isEmpty = false;
                }
                filteredLoaders.add(loader);
            }
            ++i;
        }
        if (filteredLoaders.isEmpty()) {
            throw new Registry.NoModelLoaderAvailableException(model, modelLoaders);
        }
        return filteredLoaders;
    }

    public final synchronized <A> List<ModelLoader<A, ?>> getLoaders(Class<A> modelClass) {
        // Checking and filling the cache inside one synchronized method means put never meets an
        // existing entry, which it would reject.
        List<ModelLoader<A,?>> modelLoaders = this.cache.getLoaders(modelClass);
        if (modelLoaders == null) {
            modelLoaders = Collections.unmodifiableList(this.factories.getLoaders(modelClass));
            this.cache.put(modelClass, modelLoaders);
        }
        return modelLoaders;
    }

    public synchronized <Model, Data> void append(Class<Model> modelClass, Class<Data> dataClass, ModelLoaderFactory<? extends Model, ? extends Data> factory) {
        final List<ModelLoaderFactory<? extends Model, ? extends Data>> removed = this.factories.addAndReturn(modelClass, dataClass, factory);
        // Each factory returned by addAndReturn is torn down before the cache is cleared.
        this.tearDownAll(removed);
        this.cache.clear();
    }

    public final <Model, Data> void tearDownAll(List<ModelLoaderFactory<? extends Model, ? extends Data>> removed) {
        for (ModelLoaderFactory<? extends Model, ? extends Data> factory : removed) {
            factory.teardown();
        }
    }

    public ModelLoaderRegistry(MultiModelLoaderFactory factories) {
        this.factories = factories;
    }

    public static <A> Class<A> classOf(A model) {
        // Keys lookups by runtime class, so an instance of a subclass gets its own cache entry,
        // separate from its parent class.
        return (Class<A>)model.getClass();
    }

    public static class ModelLoaderCache {
        public final Map<Class<?>, CacheEntry<?>> entries = new HashMap<>();

        @SuppressWarnings("unchecked")
        public <Model> List<ModelLoader<Model, ?>> getLoaders(Class<Model> clazz) {
            final CacheEntry<Model> entry = (CacheEntry<Model>)this.entries.get(clazz);
            return entry == null ? null : entry.loaders;
        }

        public <Model> void put(Class<Model> clazz, List<ModelLoader<Model, ?>> loaders) {
            final CacheEntry<?> oldEntry = this.entries.put(clazz, new CacheEntry<Model>(loaders));
            // A second put for the same class throws, but only after the map has already replaced
            // the old entry with the new one.
            if (oldEntry != null) {
                throw new IllegalStateException("Already cached loaders for model: " + clazz);
            }
        }

        public void clear() {
            this.entries.clear();
        }

        public static class CacheEntry<Model> {
            public final List<ModelLoader<Model, ?>> loaders;

            public CacheEntry(List<ModelLoader<Model, ?>> loaders) {
                this.loaders = loaders;
            }
        }
    }
}
