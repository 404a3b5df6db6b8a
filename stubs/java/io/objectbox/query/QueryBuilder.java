// Stand-in for ObjectBox's QueryBuilder: conditions on stored property values, all of which an
// object must meet.
package io.objectbox.query;

import java.util.Map;
import java.util.function.BiPredicate;

import io.objectbox.Box;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

public class QueryBuilder<T> {
    public enum StringOrder { CASE_INSENSITIVE, CASE_SENSITIVE }

    private final Box<T> box;
    private final EntityInfo<T> info;
    private BiPredicate<Long, Map<Integer, Object>> condition = (id, values) -> true;

    public QueryBuilder(Box<T> box, EntityInfo<T> info) {
        this.box = box;
        this.info = info;
    }

    private Object value(Property<T> property, long id, Map<Integer, Object> values) {
        return property == info.getIdProperty() ? (Object) id : values.get(property.id);
    }

    public QueryBuilder<T> equal(Property<T> property, String value, StringOrder order) {
        // Each condition is a Java predicate on an object's id and stored values, joined to the
        // earlier ones with and. ObjectBox instead builds the query natively.
        condition = condition.and((id, values) -> {
            Object stored = value(property, id, values);
            return stored instanceof String && (order == StringOrder.CASE_SENSITIVE
                    ? stored.equals(value) : ((String) stored).equalsIgnoreCase(value));
        });
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        condition = condition.and((id, values) -> {
            Object stored = value(property, id, values);
            return stored instanceof Number && (((Number) stored).longValue() != 0) == value;
        });
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, condition);
    }
}
