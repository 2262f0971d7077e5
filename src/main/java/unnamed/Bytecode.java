package unnamed;

/**
 * Exposes size, index, owner and value, and a clear operation.
 */
public interface Bytecode {
    int getSize();

    int getIndex();

    Surface getOwner();

    void clear();

    Object getValue();
}
