package unnamed;

/**
 * The host the program runs on (AppHost): screen size, images, store, server session, device
 * properties and the phone services the canvas, the cache and the scripts use.
 */
public interface Platform {

    void reset();

    void commit();

    void rollback();

    ResourceLoader getResourceLoader();

    Storage getStore();

    int getScreenWidth();

    int getScreenHeight();

    boolean isOpen();

    void exit();

    ServerConnection openSession(EventSink sink);

    Bitmap createBuffer(int width, int height);

    void release(Bitmap buffer);

    Bitmap decode(byte[] JPEGdata);

    /**
     * Decodes only length bytes starting at offset within the array.
     */
    Bitmap decodeRange(byte[] JPEGdata, int offset, int length);

    /**
     * An RGB image of width by height, alpha kept.
     */
    Bitmap decodeInts(int[] rgb, int width, int height);

    String getDeviceName();

    String getTitle();

    String getPath();

    String getOwner();

    String getMessage();

    String getAppProperty(String name);

    String getProperty(String name);

    void setPath(String path);

    boolean sendSms(String phone, String text);

    boolean precachePort(String app, String port);

    void clearCache();

    void flushState();

    boolean isReady();

    boolean openUrl(String url);

    void refresh();

    void register(StateListener view, String state, String title, int xpos,
            String ip, String userid, String password,
            String database, String datapath);

    String getLocale();

    void setLocale(String localeStr);

    String getClientVersion();

    String getClientVersionMin();

    String getClientVersionLast();

    String getClientUrl();

    void configure(String versionMin, String version, String url, String versionLast);

    String getOsName();

    String getCatalog();

    String getRealm();

    String getDeviceLocale();

    boolean hasContact(String field);

    VariantList findContacts(String field);

    boolean isDirty();

    void save();

    void setBounds(int x, int y, int cx, int cy);

    void invalidate();

    Object getDisplay();

    void setClickSound(Object clickSound);

    Object createPlayer(byte[] data, int fileId) throws Exception;

    void playPlayer(Object player) throws Exception;

    void stopPlayer(Object player) throws Exception;

    void closePlayer(Object player);

    void setOrientation(int mode);

    /**
     * Reports success as a boolean instead of throwing.
     */
    boolean shareMessage(ScriptRunner runner, String caption, String title, String msg, String type);

    /**
     * The picture upload_image sends: the bytes of the image file at url.
     */
    byte[] readImage(String url, int width, int height, boolean crop, int quality);

    boolean isSoundOn();

    void setSoundOn(boolean state);

    boolean isVibraOn();

    void setVibraOn(boolean state);

    /** Device ids hwid, btid, smsc and mmsc (sys_os_prop); null where the phone has none. */
    String getHardwareId();

    String getBluetoothId();

    String getSmsc();

    String getMmsc();

    int getCanvasHeight();

}
