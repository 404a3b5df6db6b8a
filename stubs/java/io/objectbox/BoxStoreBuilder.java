// Stand-in for ObjectBox's BoxStoreBuilder: opens the stand-in store in the app's files directory
// for the entities that the model defines.
package io.objectbox;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxStoreBuilder {
    private final List<String> model;
    private final Map<Class<?>, EntityInfo<?>> entities = new HashMap<>();
    private File directory = new File("objectbox");

    public BoxStoreBuilder(byte[] model) {
        this.model = Arrays.asList(new String(model, StandardCharsets.UTF_8).split("\n"));
    }

    public BoxStoreBuilder entity(EntityInfo<?> entityInfo) {
        entities.put(entityInfo.getEntityClass(), entityInfo);
        return this;
    }

    public BoxStoreBuilder androidContext(Context context) {
        directory = new File(new File(context.getFilesDir(), "objectbox"), "objectbox");
        return this;
    }

    /** Refuses an entity that the model does not define under the same name and id. */
    public BoxStore build() {
        for (EntityInfo<?> info : entities.values()) {
            if (!model.contains(info.getDbName() + " " + info.getEntityId())) {
                throw new IllegalStateException("The model has no entity " + info.getDbName() + " with id " + info.getEntityId());
            }
        }
        return new BoxStore(entities, directory);
    }
}
