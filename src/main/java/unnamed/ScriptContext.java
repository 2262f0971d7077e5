package unnamed;

/**
 * Session services used by running scripts.
 */
public interface ScriptContext {

    void reset();

    void commit();

    void rollback();

    ResourceLoader getConnection();

    Storage getStore();

    int getRevision();

    int getLimit();

    boolean isOpen();

    void disconnect();

    ExecutionContext openStream(EventSink sink);

    Bytecode createBuffer(int width, int height);

    void release(Bytecode buffer);

    Bytecode decode(byte[] JPEGdata);

    /**
     * Decodes only length bytes starting at offset within the array.
     */
    Bytecode decodeRange(byte[] JPEGdata, int offset, int length);

    /**
     * length and originalSize are passed separately from the array itself.
     */
    Bytecode decodeInts(int[] JPEGdata, int length, int originalSize);

    String getName();

    String getTitle();

    String getPath();

    String getOwner();

    String getMessage();

    String resolve(String relurl);

    String expand(String id);

    void setPath(String path);

    boolean matches(String pattern, String name);

    void clearCache();

    void flushState();

    boolean isReady();

    boolean hasKey(String key);

    void refresh();

    void register(StateListener view, String state, String title, int xpos,
            String ip, String userid, String password,
            String database, String datapath);

    String getLocale();

    void setLocale(String localeStr);

    String getEncoding();

    String getHost();

    String getUser();

    String getPassword();

    void configure(String ip, String userid, String password, String database);

    String getSchema();

    String getCatalog();

    String getRealm();

    String getDescription();

    boolean isAllowed(String key);

    VariantList lookupSettings(String key);

    boolean isDirty();

    void save();

    void setBounds(int x, int y, int cx, int cy);

    void invalidate();

    Object getHandle();

    void attach(Object context);

    Object readObject(byte[] cls, int iOff);

    void detach(Object contexts);

    void unregister(Object context);

    void delete(Object context);

    void setMode(int mode);

    /**
     * Reports success as a boolean instead of throwing.
     */
    boolean runScript(ScriptRunner operation, String scriptfile,
            String scriptname, String appstr, String pagestr);

    /**
     * base64Encode chooses between raw bytes and Base64 text bytes.
     */
    byte[] readBytes(String bytecodeid, int offset, int length, boolean base64Encode, int mode);

    boolean isActive();

    void setActive(boolean state);

    boolean isVisible();

    void setVisible(boolean state);

    int getAppId();

}
