package unnamed;

/**
 * Holds a value of a generic type together with its options.
 *
 * @param <T> The type of the held value.
 */
public class ValueHolder<T> {

    public final T value;
    public final ValueOptions options;

    public ValueHolder(T value, ValueOptions options) {
        this.value = value;
        this.options = options;
    }
}
