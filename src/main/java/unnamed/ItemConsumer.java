package unnamed;

/**
 * Callback that receives one item of a ProtoMessage subtype.
 */
public interface ItemConsumer<T extends ProtoMessage> {
    void accept(T item);
}
