/*
 * Persists string key-value tables for one named app through the platform's storage backend,
 * keeping decoded tables in a memory cache. The constructor loads the list of table names once,
 * from the key made of "a_" plus the name. Each table lives under that prefix, an underscore and
 * the table name. Reads go through loadTable, which decodes a table on first use. Writes go
 * through putValue, which creates, rewrites or deletes a whole table and keeps the name list in
 * step. The script-facing methods act only when the runner's app name equals this store's name,
 * and open and close count users until the store is handed back to its provider.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class KeyValueStore {

	private Widget provider;
	private Storage backend;
	private String name;
	private int openCount;
	private String prefix;
	/**
	 * Table names known to exist, each stored as both key and value, so listKeys can return the
	 * values directly.
	 */
	private final Hashtable knownKeys = new Hashtable();
	/**
	 * Decoded tables by name, filled lazily by loadTable and createTable.
	 */
	private final Hashtable cache = new Hashtable();
	/**
	 * Held while a table is loaded or created, so the cache is re-checked and filled by one thread
	 * at a time.
	 */
	private final Object lock = new Object();

	public KeyValueStore(Widget provider, String name) {
		this.provider = provider;
		this.backend = provider.getPlatform().getStore();
		this.name = name;
		// For a store named notes the prefix is a_notes, and its table t1 is stored under
		// a_notes_t1.
		this.prefix = new StringBuffer().append("a_").append(this.name).toString();

		try {
			// Name list format: an unsigned 16-bit count followed by that many UTF strings, each
			// one a table name.
			byte[] saved = this.backend.load(this.prefix);
			if (saved != null) {
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(saved));
				int count = input.readUnsignedShort();

				for (int i = 0; i < count; ++i) {
					String key = input.readUTF();
					this.knownKeys.put(key, key);
				}
			}
		} catch (Throwable e) {
			// Any failure while reading the list, including truncated data, deletes the stored
			// list so the store starts with no tables.
			this.backend.remove(this.prefix);
			this.knownKeys.clear();
		}
	}

	public String getName() {
		return this.name;
	}

	public void open() {
		++this.openCount;
	}

	/**
	 * Each open() call should be balanced by one close(); release runs when the count returns
	 * to zero.
	 */
	public void close() {
		--this.openCount;
		if (this.openCount == 0) {
			this.release();
		}

	}

	private void release() {
		// The provider gets this store back once the last user has closed it.
		this.provider.dropStore(this);
	}

	/**
	 * Returns the decoded table, or null when the name is not in knownKeys or its data cannot be
	 * read; a cached table comes back without touching the backend.
	 */
	private Hashtable loadTable(String table) {
		Hashtable values;
		synchronized (this.cache) {
			values = (Hashtable) this.cache.get(table);
		}

		// The cache probe above runs without the lock and is repeated under it below, so a table
		// decoded meanwhile by another thread is reused rather than read twice.
		if (values == null) {
			synchronized (this.knownKeys) {
				// Tables missing from the name list are never looked up in the backend.
				if (!this.knownKeys.containsKey(table)) {
					return null;
				}
			}

			synchronized (this.lock) {
				values = (Hashtable) this.cache.get(table);
				if (values == null) {
					String storageKey = new StringBuffer().append(this.prefix).append("_").append(table).toString();

					try {
						byte[] saved = this.backend.load(storageKey);
						if (saved != null) {
							DataInputStream input = new DataInputStream(new ByteArrayInputStream(saved));
							// bit 0 of the header marks a compressed payload
							if ((input.readInt() & 1) != 0) {
								// Compressed layout after the header is the raw length, then the
								// compressed length, then the deflated bytes; readFully throws if
								// they inflate to fewer than rawLength bytes.
								int rawLength = input.readInt();
								byte[] compressed = new byte[input.readInt()];
								input.readFully(compressed);
								DataInputStream inflated = DeflateWriter.wrapInput(new ByteArrayInputStream(compressed));
								byte[] raw = new byte[rawLength];
								inflated.readFully(raw);
								// From here the inflated bytes are parsed exactly like an
								// uncompressed payload.
								input = new DataInputStream(new ByteArrayInputStream(raw));
							}

							values = new Hashtable();

							// Payload: an unsigned 16-bit entry count, then alternating UTF key
							// and value strings.
							int count =  input.readUnsignedShort();

							for (int i = 0; i < count; ++i) {
								values.put(input.readUTF(), input.readUTF());
							}
						}

						this.cache.put(table, values);
					} catch (Throwable e) {
						// Unreadable table data is deleted from the backend and reported as a
						// missing table.
						this.backend.remove(storageKey);
						values = null;
					}
				}

				return values;
			}
		} else {
			return values;
		}
	}

	/**
	 * Rewrites the whole table under its storage key on every change. An IO error is printed and
	 * the previously stored copy stays in place.
	 */
	private void saveTable(String table, Hashtable values) {
		String storageKey = new StringBuffer().append(this.prefix).append("_").append(table).toString();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);

		try {
			byte[] payload;
			// The table is locked while its entries are encoded, so the count written matches the
			// entries enumerated.
			synchronized (values) {
				int size = values.size();
				// The count is written as 16 bits and loadTable reads it unsigned, so 0 to 65535
				// entries round-trip.
				output.writeShort(size);
				Enumeration keys = values.keys();

				for (int i = 0; i < size; ++i) {
					String key = (String) keys.nextElement();
					output.writeUTF(key);
					output.writeUTF((String) values.get(key));
				}

				// The encoded entries are taken out and the buffer emptied so the header int can
				// be written ahead of them.
				payload = buffer.toByteArray();
				buffer.reset();
			}

			// header without the compression flag, then the payload
			output.writeInt(0);
			output.write(payload);
			this.backend.store(storageKey, buffer.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the table-name list in the same format the constructor reads.
	 */
	private void saveKeys() {
		String storageKey = this.prefix;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);

		try {
			Enumeration keys;
			synchronized (this.knownKeys) {
				keys = this.knownKeys.keys();
			}

			int size = this.knownKeys.size();
			output.writeShort(size);

			for (int i = 0; i < size; ++i) {
				output.writeUTF((String) keys.nextElement());
			}

			this.backend.store(storageKey, buffer.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forgets the table entirely: its name, the saved name list, the cached copy and its stored
	 * data.
	 */
	private void removeTable(String table) {
		synchronized (this.knownKeys) {
			this.knownKeys.remove(table);
		}
		this.saveKeys();

		synchronized (this.cache) {
			this.cache.remove(table);
			String storageKey = new StringBuffer().append(this.prefix).append("_").append(table).toString();
			this.backend.remove(storageKey);
		}
	}

	/**
	 * A missing table or a runner from another app yields an empty string, while a key absent from
	 * an existing table yields null.
	 */
	public String getValue(ScriptRunner runner, String table, String key) {
		if (runner.getAppName().equals(this.name)) {
			Hashtable values = this.loadTable(table);
			if (values != null) {
				synchronized (values) {
					return (String) values.get(key);
				}
			}
		}

		return "";
	}

	/**
	 * Keys of one table in Hashtable enumeration order, which is unspecified.
	 */
	public VariantList listTableKeys(ScriptRunner runner, String table) {
		VariantList result = new VariantList();
		if (runner.getAppName().equals(this.name)) {
			Hashtable values = this.loadTable(table);
			if (values != null) {
				Enumeration keys = values.keys();

				while (keys.hasMoreElements()) {
					result.addString((String) keys.nextElement());
				}
			}
		}

		return result;
	}

	/**
	 * Lists table names, not keys, and gives an empty list to a runner from another app.
	 */
	public VariantList listKeys(ScriptRunner runner) {
		VariantList result = new VariantList();
		if (runner.getAppName().equals(this.name)) {
			Enumeration tables = this.knownKeys.elements();

			while (tables.hasMoreElements()) {
				result.addString((String) tables.nextElement());
			}
		}

		return result;
	}

	/**
	 * A null runner skips the app-name check. A missing table is created only for a non-empty
	 * value, because an empty value would just be deleted again.
	 */
	public void putValue(ScriptRunner runner, String table, String key, String value) {
		if (runner == null || runner.getAppName().equals(this.name)) {
			// Blank table names and null keys or values are ignored without any error.
			if (table == null || table.trim().length() == 0 || key == null || value == null) {
				return;
			}

			Hashtable values = this.loadTable(table);
			if (values == null) {
				if (value.length() == 0) {
					return;
				}

				values = this.createTable(table);
			}

			if (values == null) {
				return;
			}

			String previous;
			synchronized (values) {
				previous = (String) values.put(key, value);
				// Writing an unchanged value returns here without touching storage.
				if (previous != null && previous.equals(value)) {
					return;
				}

				// an empty value deletes the key
				if (value.length() == 0) {
					values.remove(key);
				}

				// Example: a table holding only a=1 receives a with an empty value, so a is
				// dropped and the size reaches 0. The table is then removed along with its entry
				// in the name list; otherwise it is saved.
				if (values.size() == 0) {
					this.removeTable(table);
				} else {
					this.saveTable(table, values);
				}
			}
		}

	}

	/**
	 * Returns the cached table if another caller created or loaded it first. Otherwise it
	 * registers an empty table in the cache and the name list and persists the list, while the
	 * table itself is written by the caller's later saveTable.
	 */
	private Hashtable createTable(String table) {
		synchronized (this.lock) {
			Hashtable values = null;
			synchronized (this.cache) {
				values = (Hashtable) this.cache.get(table);
			}

			if (values != null) {
				return values;
			} else {
				values = new Hashtable();
				synchronized (this.cache) {
					this.cache.put(table, values);
				}

				synchronized (this.knownKeys) {
					this.knownKeys.put(table, table);
				}

				this.saveKeys();
				return values;
			}
		}
	}

	/**
	 * Removes the table and its stored data, but only for a runner belonging to this store's app.
	 */
	public void clearTable(ScriptRunner runner, String table) {
		if (!runner.getAppName().equals(this.name)) {
			return;
		} else {
			this.removeTable(table);
		}
	}
}
