package unnamed;

/**
 * Abstract file storage.
 */
public interface Storage
{
	/** Gets the total size of the file storage. */
	long size();

	/** Checks whether the ID exists in the storage. */
	boolean contains(String id);

	/** Deletes the ID from the storage. */
	void remove(String id);

	/** Loads data for the ID from the storage. */
	byte[] load(String id);

	/** Reads header of the file for the ID. */
	byte[] readHeader(String id);

	/** Writes data to the storage for the specified ID. */
	int store(String id, byte[] data);

	/** Writes data to the storage for the specified ID. */
	int storeWithMeta(String id, byte[] data, byte[] meta);

	/** Writes data to the storage for the specified ID. */
	int storeFlagged(String id, byte[] data, boolean shared, boolean writable);

	/** Writes data to the storage for the specified ID. */
	int storeFlaggedWithMeta(String id, byte[] data, byte[] meta, boolean shared, boolean writable);
}
