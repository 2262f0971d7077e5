package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Host of the running MIDlet: record store, bundled resources, images, the socket session, app
 * properties, screen size, the dirty rectangle and the phone services the scripts reach.
 */
class AppHost implements Platform {
	MIDlet midlet;

	AppCanvas app;

	ScreenCanvas canvas;

	boolean running = true;

	private final Storage store = new RecordStoreHelper();

	private final ResourceLoader loader = new JarResourceLoader(this);

	private final Object lock = new Object();

	private boolean dirty;

	private int dirtyX, dirtyY, dirtyRight, dirtyBottom;

	// the minimum and latest client version and the update url packet 1 brings
	private String versionMin, versionLast, url;

	private String locale;

	private boolean soundOn = true, vibraOn = true;

	private Object clickSound;

	public AppHost(MIDlet midlet) {
		this.midlet = midlet;
	}

	public Screen getScreen() {
		return app;
	}

	public Widget getDevice() {
		return app;
	}

	public MIDlet getMidlet() {
		return midlet;
	}

	public int getWidth() {
		return canvas.getWidth();
	}

	public int getHeight() {
		return canvas.getHeight();
	}

	public boolean isRunning() {
		return running;
	}

	public Object getLock() {
		return lock;
	}

	public boolean isDirty() {
		return dirty;
	}

	public int getDirtyX() {
		return dirtyX;
	}

	public int getDirtyY() {
		return dirtyY;
	}

	public int getDirtyRight() {
		return dirtyRight;
	}

	public int getDirtyBottom() {
		return dirtyBottom;
	}

	public void clearDirty() {
		dirty = false;
	}

	/**
	 * Joins the rectangle left, top, right, bottom to the dirty rectangle.
	 */
	public void setBounds(int x, int y, int cx, int cy) {
		synchronized (lock) {
			if (!dirty) {
				dirtyX = x;
				dirtyY = y;
				dirtyRight = cx;
				dirtyBottom = cy;
				dirty = true;
			} else {
				dirtyX = Math.min(dirtyX, x);
				dirtyY = Math.min(dirtyY, y);
				dirtyRight = Math.max(dirtyRight, cx);
				dirtyBottom = Math.max(dirtyBottom, cy);
			}
		}
	}

	public void invalidate() {
		setBounds(0, 0, getWidth(), getHeight());
	}

	public void save() {
		invalidate();
	}

	/** A partial socket read: repaint so the byte progress moves. */
	public void pump() {
		invalidate();
	}

	public void removeSession(SocketSession session) {
	}

	public void imageChanged(ImageHolder image) {
	}

	public void reset() {
	}

	public void commit() {
	}

	public void rollback() {
	}

	public ResourceLoader getResourceLoader() {
		return loader;
	}

	public Storage getStore() {
		return store;
	}

	public int getScreenWidth() {
		return getWidth();
	}

	public int getScreenHeight() {
		return getHeight();
	}

	public boolean isOpen() {
		return running;
	}

	/** sys_exit: ends the application. */
	public void exit() {
		running = false;
		app.destroy();
		app.closeSession();
		midlet.notifyDestroyed();
	}

	/**
	 * The session to the server named by the JAD property server-url (socket://host:port); it
	 * connects on its first advance.
	 */
	public ServerConnection openSession(EventSink sink) {
		return new SocketSession(this, getAppProperty("server-url"), sink);
	}

	public Bitmap createBuffer(int width, int height) {
		return new ImageHolder(this, width, height);
	}

	public void release(Bitmap buffer) {
		buffer.dispose();
	}

	public Bitmap decode(byte[] JPEGdata) {
		return new ImageHolder(this, JPEGdata);
	}

	public Bitmap decodeRange(byte[] JPEGdata, int offset, int length) {
		return new ImageHolder(this, JPEGdata, offset, length);
	}

	public Bitmap decodeInts(int[] rgb, int width, int height) {
		return new ImageHolder(this, rgb, width, height);
	}

	public String getAppProperty(String name) {
		return midlet.getAppProperty(name);
	}

	public String getProperty(String name) {
		return System.getProperty(name);
	}

	public String getDeviceName() {
		return System.getProperty("microedition.platform");
	}

	public String getOsName() {
		return System.getProperty("os.name");
	}

	public String getDeviceLocale() {
		return System.getProperty("microedition.locale");
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String localeStr) {
		locale = localeStr;
	}

	public String getClientVersion() {
		return getAppProperty("MIDlet-Version");
	}

	public void configure(String versionMin, String version, String url, String versionLast) {
		this.versionMin = versionMin;
		this.url = url;
		this.versionLast = versionLast;
	}

	public String getClientVersionMin() {
		return versionMin;
	}

	public String getClientVersionLast() {
		return versionLast;
	}

	public String getClientUrl() {
		return url;
	}

	public String getHardwareId() {
		return null;
	}

	public String getBluetoothId() {
		return null;
	}

	public String getSmsc() {
		return System.getProperty("wireless.messaging.sms.smsc");
	}

	public String getMmsc() {
		return System.getProperty("wireless.messaging.mms.mmsc");
	}

	public String getTitle() {
		return null;
	}

	public String getPath() {
		return null;
	}

	public String getOwner() {
		return null;
	}

	public String getMessage() {
		return null;
	}

	public String getCatalog() {
		return null;
	}

	public String getRealm() {
		return null;
	}

	public void setPath(String path) {
	}

	public void clearCache() {
	}

	public void flushState() {
	}

	public boolean isReady() {
		return running;
	}

	public void refresh() {
	}

	public void register(StateListener view, String state, String title, int xpos, String ip, String userid,
			String password, String database, String datapath) {
	}

	public Object getDisplay() {
		return Display.getDisplay(midlet);
	}

	/** Orientation auto, portrait or landscape: this phone's screen does not turn. */
	public void setOrientation(int mode) {
	}

	public int getCanvasHeight() {
		return getHeight();
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean state) {
		soundOn = state;
	}

	public boolean isVibraOn() {
		return vibraOn;
	}

	public void setVibraOn(boolean state) {
		vibraOn = state;
	}

	/**
	 * A player for the sound bytes: MIDI, WAV or else MP3.
	 */
	public Object createPlayer(byte[] cls, int iOff) throws Exception {
		String type = cls.length > 3 && cls[0] == 'M' && cls[1] == 'T' ? "audio/midi"
				: cls.length > 3 && cls[0] == 'R' && cls[1] == 'I' ? "audio/x-wav" : "audio/mpeg";
		Player player = Manager.createPlayer(new ByteArrayInputStream(cls), type);
		player.realize();
		return player;
	}

	/** Plays the player from its start while sound is on. */
	public void playPlayer(Object contexts) throws Exception {
		if (soundOn) {
			Player player = (Player) contexts;
			player.stop();
			player.setMediaTime(0);
			player.start();
		}
	}

	public void stopPlayer(Object context) throws Exception {
		((Player) context).stop();
	}

	public void closePlayer(Object context) {
		((Player) context).close();
	}

	public void setClickSound(Object clickSound) {
		this.clickSound = clickSound;
	}

	/** A pointer press plays the sound player_click_set keeps, as player_play does. */
	void click() {
		if (clickSound != null) {
			try {
				playPlayer(clickSound);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean openUrl(String url) {
		try {
			midlet.platformRequest(url);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Hands the message to the phone's mail client. */
	public boolean shareMessage(ScriptRunner runner, String caption, String title, String msg, String type) {
		return openUrl("mailto:?subject=" + percentEncode(title) + "&body=" + percentEncode(msg));
	}

	/** The text's UTF-8 bytes for a url: unreserved characters kept, every other byte as %XX. */
	static String percentEncode(String text) {
		StringBuffer out = new StringBuffer();
		try {
			byte[] bytes = text.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 0xFF;
				if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0) {
					out.append((char) b);
				} else {
					out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out.toString();
	}

	/** No phone service here keeps ports ahead of use. */
	public boolean precachePort(String app, String port) {
		return false;
	}

	public boolean sendSms(String phone, String text) {
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + phone);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			connection.close();
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The address book field an info type names: email, name, else phone. */
	private static int contactField(String field) {
		return "email".equals(field) ? Contact.EMAIL : "name".equals(field) ? Contact.FORMATTED_NAME : Contact.TEL;
	}

	public boolean hasContact(String field) {
		try {
			ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
			boolean ok = list.isSupportedField(contactField(field));
			list.close();
			return ok;
		} catch (Throwable e) {
			return false;
		}
	}

	/** Every value of the field over all contacts. */
	public VariantList findContacts(String field) {
		try {
			int f = contactField(field);
			ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
			VariantList ret = new VariantList();
			for (Enumeration items = list.items(); items.hasMoreElements();) {
				Contact contact = (Contact) items.nextElement();
				for (int i = 0; i < contact.countValues(f); i++) {
					ret.addString(contact.getString(f, i));
				}
			}
			list.close();
			return ret;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The picture file at url (file:///...) as a PNG, scaled to fit within width x height, or with
	 * crop to fill it and cut to it; never enlarged. null when it cannot be read. PNG has no quality
	 * setting: quality is left to lossy formats.
	 */
	public byte[] readImage(String url, int width, int height, boolean crop, int quality) {
		try {
			FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
			DataInputStream in = file.openDataInputStream();
			byte[] bytes = new byte[(int) file.fileSize()];
			in.readFully(bytes);
			in.close();
			file.close();
			Image image = Image.createImage(bytes, 0, bytes.length);
			int iw = image.getWidth();
			int ih = image.getHeight();
			// The scaled size follows the side that fits (or, with crop, the side that fills).
			int sw = width;
			int sh = Math.max(1, ih * width / iw);
			if ((width * ih < height * iw) == crop) {
				sw = Math.max(1, iw * height / ih);
				sh = height;
			}
			if (sw > iw) {
				sw = iw;
				sh = ih;
			}
			int w = Math.min(width, sw);
			int h = Math.min(height, sh);
			int[] rgb = new int[iw * ih];
			image.getRGB(rgb, 0, iw, 0, 0, iw, ih);
			// Rows of filter byte 0 and RGBA pixels, the scaled picture's centre cut to w x h.
			DeflateWriter pixels = new DeflateWriter();
			DataOutputStream rows = pixels.getOutput();
			for (int y = 0; y < h; y++) {
				rows.writeByte(0);
				int sy = (y + (sh - h) / 2) * ih / sh;
				for (int x = 0; x < w; x++) {
					int argb = rgb[sy * iw + (x + (sw - w) / 2) * iw / sw];
					rows.writeInt(argb << 8 | argb >>> 24);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.writeInt(0x89504E47);
			out.writeInt(0x0D0A1A0A);
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream ihdr = new DataOutputStream(header);
			ihdr.writeInt(w);
			ihdr.writeInt(h);
			ihdr.writeInt(0x08060000); // bit depth 8, RGBA, deflate, filter method 0; no interlace
			ihdr.writeByte(0);
			writeChunk(out, 0x49484452, header.toByteArray());
			writeChunk(out, 0x49444154, pixels.finish());
			writeChunk(out, 0x49454E44, new byte[0]);
			return png.toByteArray();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A PNG chunk: length, type, data and the CRC of type and data. */
	private static void writeChunk(DataOutputStream out, int type, byte[] data) throws java.io.IOException {
		byte[] chunk = new byte[data.length + 4];
		DataUtils.writeIntToBytes(type, chunk, 0);
		System.arraycopy(data, 0, chunk, 4, data.length);
		out.writeInt(data.length);
		out.write(chunk);
		out.writeInt(ChunkCrc.compute(chunk, 0, chunk.length));
	}
}
