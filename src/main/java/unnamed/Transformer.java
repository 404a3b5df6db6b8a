package unnamed;

public interface Transformer {
    /**
     * Maps one object to another. Both sides are untyped, so callers cast the result.
     */
    Object transform(Object from);
}
