// Stand-in for ObjectBox's Query: finds the objects that meet its builder's conditions.
package io.objectbox.query;

import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import io.objectbox.Box;

public class Query<T> {
    private final Box<T> box;
    private final BiPredicate<Long, Map<Integer, Object>> condition;

    Query(Box<T> box, BiPredicate<Long, Map<Integer, Object>> condition) {
        this.box = box;
        this.condition = condition;
    }

    public List<T> find() {
        return box.find(condition);
    }
}
