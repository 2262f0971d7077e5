/*
 * Static helpers used across the program: binary stream encodings with count prefixes and null
 * markers, a two-bytes-per-char string packing, big-endian numbers in byte arrays, path and URL
 * joining, anchor names on a 3 by 3 grid, hex colour lists, and growable primitive arrays. Write
 * methods and their read counterparts expect the same layout, so a pair must change together; for
 * example writeShortCountedInts and readShortCountedInts both reserve 65535 as the null marker.
 * The array helpers take a count kept by the caller apart from the capacity, and return the array
 * to keep, which may be a new one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class DataUtils {
	
	public static final int[] xAnchorLeft = { 31, 1, 0 };
	public static final int[] yAnchorTop = { 31, 1, 0 };
	public static final int[] xAnchorRight = { 0, 1, 31 };
	public static final int[] yAnchorBottom = { 31, 1, 31 };
	
	private static String errorInvalidX = "invalid x coordinate with anchor";
	private static String errorInvalidY = "invalid y coordinate with anchor";
	
	public static String[] xAnchorNames = new String[] { "left", "center", "right" };
	public static String[] yAnchorNames = new String[] { "top", "center", "bottom" };
	
	// Two bytes per char, low byte first
	public static String bytesToString(byte[] data) {
		// Null maps to null and an empty array to an empty string. For an odd length the last char
		// gets a zero high byte, so {0x41, 0x00, 0x42} gives two chars, 'A' then 'B'.
		if (data == null) return null;
		if (data.length == 0) return "";
		char[] chars = new char[(data.length + 1) / 2];
		int pos = 0;
		for (int i = 0; i < chars.length; i++) {
			int lo = data[pos++] & 0xff;
			int hi = (pos < data.length) ? data[pos++] & 0xff : 0;
			chars[i] = (char) ((hi << 8) | lo);
		}
		return new String(chars);
	}
	
	/**
	 * Inverse of bytesToString, emitting exactly two bytes per char, low byte first, so 'A'
	 * becomes {0x41, 0x00}. An odd-length array read by bytesToString comes back here one byte
	 * longer, with a zero at the end.
	 */
	public static byte[] stringToBytes(String value) {
		if (value == null) return null;
		if (value.length() == 0) return new byte[0];
		byte[] bytes = new byte[value.length() * 2];
		int pos = 0;
		for (int i = 0; i < value.length(); i++) {
			int code = value.charAt(i) & 0xFFFF;
			int lo = code & 0xFF;
			int hi = code >> 8;
			bytes[pos++] = (byte) lo;
			bytes[pos++] = (byte) hi;
		}
		return bytes;
	}
	
	/**
	 * A name containing ':' is taken as complete and returned unchanged. Otherwise a '/' is added
	 * only when base lacks one, so joinPath("a", "b") and joinPath("a/", "b") both give "a/b",
	 * while a leading '/' on name is kept: "a" and "/b" give "a//b".
	 */
	public static String joinPath(String base, String name) {
		if (name.indexOf(":") != -1) return name;
		String buffer;
		if (base.endsWith("/")) {
			buffer = base;
		} else {
			buffer = base + '/';
		}
		return buffer + name;
	}
	
	public static String resolveUrl(String base, String component, String action) {
		String res;
		if (action.startsWith("http://")) return action;
		if (action.startsWith("/")) {
			String tmp = base;
			if (!tmp.endsWith("/"))
				tmp += "/";
			if (action.startsWith("/"))
				res = tmp + action.substring(1);
			else
				res = tmp + action;
			return res;
		}
		if (component.startsWith("http://")) {
			String tmp = component;
			if (!tmp.endsWith("/"))
				tmp += "/";
			if (action.startsWith("/"))
				res = tmp + action.substring(1);
			else
				res = tmp + action;
			return res;
		}
		String tmp = base;
		if (!tmp.endsWith("/"))
			tmp += "/";
		tmp += component;
		if (!tmp.endsWith("/"))
			tmp += "/";
		if (action.startsWith("/"))
			res = tmp + action.substring(1);
		else
			res = tmp + action;
		return res;
	}
	
	/**
	 * A presence flag, then modified UTF-8 text only when present; readNullableString reads the
	 * same layout.
	 */
	public static void writeNullableString(DataOutputStream stream, String value) throws IOException {
		stream.writeBoolean(value != null);
		if (value != null) stream.writeUTF(value);
	}
	
	public static String readNullableString(DataInputStream stream) throws IOException {
		return stream.readBoolean() ? stream.readUTF() : null;
	}
	
	/**
	 * One length byte, then the string's bytes in the platform default charset, so the length
	 * counts encoded bytes, not chars. Null is written as the byte -1, which reads as 255
	 * unsigned, so lengths above 254 are refused.
	 */
	public static void writeString(DataOutputStream stream, String value) throws IOException {
		if (value == null) stream.writeByte(-1);
		else {
			byte[] bytes = value.getBytes();
			if (bytes.length > 254) throw new IOException("too big string size: " + bytes.length);
			stream.writeByte(bytes.length);
			if (bytes.length > 0) stream.write(bytes);
		}
	}
	
	/**
	 * x picks the column (0 left, 1 centre, 2 right) and y the row (0 top, 1 middle, 2 bottom);
	 * the middle word is dropped, so anchorName(1, 1) is "center" and anchorName(2, 0) is
	 * "right-top". A value outside 0 to 2 falls through to the empty string.
	 */
	public static String anchorName(int x, int y) {
		switch (x) {
		case 0:
			switch (y) {
			case 0: return "left-top";
			case 1: return "left";
			case 2: return "left-bottom";
			}
			break;
		case 1:
			switch (y) {
			case 0: return "top";
			case 1: return "center";
			case 2: return "bottom";
			}
			break;
		case 2:
			switch (y) {
			case 0: return "right-top";
			case 1: return "right";
			case 2: return "right-bottom";
			}
			break;
		}
		return "";
	}
	
	/**
	 * Row-major 3 by 3 grid: entry y * 3 + x is the name anchorName(x, y) returns, and
	 * anchorXIndex and anchorYIndex map an index back, so index 5, "right", gives x 2 and y 1.
	 */
	public static String[] anchorNames = new String[] {
			"left-top", "top", "right-top",
			"left", "center", "right",
			"left-bottom", "bottom", "right-bottom"
	};
	
	public static int[] anchorXIndex = new int[] { 0, 1, 2, 0, 1, 2, 0, 1, 2 };
	public static int[] anchorYIndex = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
	
	/**
	 * Lower-cases the input and looks it up among the nine combined names, so "Left-Bottom" and
	 * "left" both give 0; an unknown name gives 3, one past the valid range. Null input throws.
	 */
	public static int parseAnchorX(String value) {
		int index = indexOfString(value.toLowerCase(), anchorNames);
		if (index != -1) return anchorXIndex[index];
		return 3;
	}
	
	/**
	 * Same lookup as parseAnchorX, returning the row: "left-bottom" gives 2, "left" gives 1.
	 */
	public static int parseAnchorY(String value) {
		int index = indexOfString(value.toLowerCase(), anchorNames);
		if (index != -1) return anchorYIndex[index];
		return 3;
	}
	
	/**
	 * An unsigned 16-bit count of 65535 means null; writeShortArray's -1 is written as those same
	 * two bytes.
	 */
	public static short[] readShortArray(DataInputStream stream) throws IOException {
		int size = stream.readUnsignedShort();
		if (size == 65535) return null;
		return readShorts(stream, size);
	}
	
	/**
	 * The count comes from the caller; this and the other fixed-count readers consume no prefix,
	 * so the writer must have written exactly that many values.
	 */
	public static String[] readUTFs(DataInputStream stream, int count) throws IOException {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = stream.readUTF();
		}
		return values;
	}
	
	public static short[] readShorts(DataInputStream stream, int size) throws IOException {
		short[] values = new short[size];
		for (int i = 0; i < values.length; i++) {
			values[i] = stream.readShort();
		}
		return values;
	}
	
	public static int[] readInts(DataInputStream stream, int size) throws IOException {
		int[] values = new int[size];
		for (int i = 0; i < size; i++) {
			values[i] = stream.readInt();
		}
		return values;
	}
	
	/**
	 * readFully throws EOFException if the stream ends before count bytes.
	 */
	public static byte[] readBytes(DataInputStream stream, int count) throws IOException {
		byte[] bytes = new byte[count];
		stream.readFully(bytes);
		return bytes;
	}
	
	/**
	 * Writes only the first count values and no length, as readShorts expects.
	 */
	public static void writeShorts(DataOutputStream stream, short[] values, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			stream.writeShort((int) values[i]);
		}
	}
	
	public static void writeShortArray(DataOutputStream stream, short[] values) throws IOException {
		if (values == null) {
			stream.writeShort(-1);
		} else {
			int len = values.length;
			stream.writeShort(len);
			for (int i = 0; i < len; i++) {
				stream.writeShort((int) values[i]);
			}
		}
	}
	
	public static void writeInts(DataOutputStream stream, int[] values, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			stream.writeInt(values[i]);
		}
	}
	
	public static void writeUTFs(DataOutputStream stream, String[] values, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			stream.writeUTF(values[i]);
		}
	}
	
	public static void writeBytes(DataOutputStream stream, byte[] values, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			stream.writeByte((int) values[i]);
		}
	}
	
	/**
	 * Reads the layout writeShortCountedInts writes: an unsigned 16-bit count, 65535 meaning null,
	 * then that many 4-byte ints.
	 */
	public static int[] readShortCountedInts(DataInputStream stream) throws IOException {
		int size = stream.readUnsignedShort();
		if (size == 65535) return null;
		int[] values = new int[size];
		for (int i = 0; i < size; i++) {
			values[i] = stream.readInt();
		}
		return values;
	}
	
	/**
	 * Byte-sized counterpart of readShortCountedInts, with 255 meaning null.
	 */
	public static int[] readByteCountedInts(DataInputStream stream) throws IOException {
		int size = stream.readUnsignedByte();
		if (size == 255) return null;
		int[] values = new int[size];
		for (int i = 0; i < size; i++) {
			values[i] = stream.readInt();
		}
		return values;
	}
	
	public static void writeByteCountedInts(DataOutputStream stream, int[] values) throws IOException {
		if (values == null) {
			stream.writeByte(255);
		} else {
			// 255 is reserved as the null marker, so only lengths 0 to 254 fit.
			if (values.length >= 255) throw new IOException("too big array length: " + values.length);
			stream.writeByte(values.length);
			for (int i = 0; i < values.length; i++) {
				stream.writeInt(values[i]);
			}
		}
	}
	
	public static void writeShortCountedInts(DataOutputStream stream, int[] values) throws IOException {
		if (values == null) {
			stream.writeShort(65535);
		} else {
			if (values.length >= 65535) throw new IOException("too big array length: " + values.length);
			stream.writeShort(values.length);
			for (int i = 0; i < values.length; i++) {
				stream.writeInt(values[i]);
			}
		}
	}
	
	/**
	 * Null or empty input, and input without the char, come back as the very same instance;
	 * replaceChar("a.b.c", '.', '/') gives "a/b/c".
	 */
	public static String replaceChar(String value, char from, char to) {
		if (value == null || value.length() == 0) return value;
		StringBuffer buf = new StringBuffer(value);
		int len = value.length();
		boolean changed = false;
		for (int i = 0; i < len; i++) {
			if (value.charAt(i) == from) {
				buf.setCharAt(i, to);
				changed = true;
			}
		}
		return changed ? buf.toString() : value;
	}
	
	/**
	 * Appends to a list kept as array plus count: when no slot is free past count, the array is
	 * replaced by one of count + 1 + reserve slots holding the first count values. count++ changes
	 * only the local copy, so the caller must raise its own count. A null array, count 0 and
	 * reserve 4 give length 5 with value in slot 0.
	 */
	public static byte[] appendByte(int value, byte[] arr, int count, int reserve) {
		int len = lengthOfBytes(arr);
		if (len <= count) {
			byte[] res = new byte[count + 1 + reserve];
			if (len > 0) System.arraycopy(arr, 0, res, 0, count);
			arr = res;
		}
		arr[count++] = (byte) value;
		return arr;
	}
	
	public static short[] appendShort(int value, short[] arr, int count, int reserve) {
		int len = lengthOfShorts(arr);
		if (len <= count) {
			short[] res = new short[count + 1 + reserve];
			if (len > 0) System.arraycopy(arr, 0, res, 0, count);
			arr = res;
		}
		arr[count++] = (short) value;
		return arr;
	}
	
	/**
	 * Moves the count - index values from index right by one, in place when count + 1 fits the
	 * length, otherwise into a new array of count + 1 + reserve slots. An index at or past the
	 * length goes to appendInt, which writes at count instead. {1, 2, 3, 0}, count 3, inserting 9
	 * at 1 gives {1, 9, 2, 3}.
	 */
	public static int[] insertInt(int value, int index, int[] arr, int count, int reserve) {
		int len = lengthOfInts(arr);
		if (index >= len) return appendInt(value, arr, count, reserve);
		if (count + 1 <= len) {
			System.arraycopy(arr, index, arr, index + 1, count - index);
		} else {
			int[] res = new int[count + 1 + reserve];
			System.arraycopy(arr, 0, res, 0, index);
			System.arraycopy(arr, index, res, index + 1, count - index);
			arr = res;
		}
		arr[index] = value;
		return arr;
	}
	
	public static int[] appendInt(int value, int[] arr, int count, int reserve) {
		int len = lengthOfInts(arr);
		if (len <= count) {
			int[] res = new int[count + 1 + reserve];
			if (len > 0) System.arraycopy(arr, 0, res, 0, count);
			arr = res;
		}
		arr[count++] = value;
		return arr;
	}
	
	public static int multiply(int lhs, int rhs) {
		return lhs * rhs;
	}
	
	public static int indexOfString(String value, String[] arr) {
		if (arr == null) return -1;
		return indexOfStringIn(value, arr, arr.length);
	}
	
	public static int indexOfStringIn(String value, String[] arr, int count) {
		for (int i = 0; i < count; i++) {
			// Uses equals on the element, so a null entry within count throws, while a null value
			// just matches nothing.
			if (arr[i].equals(value)) return i;
		}
		return -1;
	}
	
	public static int indexOfInt(int value, int[] arr, int count) {
		for (int i = 0; i < count; i++) {
			if (arr[i] == value) return i;
		}
		return -1;
	}
	
	/**
	 * Each colour becomes lowercase hex, zero-padded and cut to 6 digits without alpha or 8 with
	 * it, joined by commas. The 0xffffffffL mask makes the value unsigned so no minus sign
	 * appears: 0xFF102030 gives "102030" without alpha and "ff102030" with it.
	 */
	public static String formatColors(int[] colors, boolean hasAlpha) {
		if (colors == null || colors.length == 0) return "";
		int limit = hasAlpha ? 8 : 6;
		int mask = hasAlpha ? -1 : 0xffffff;
		StringBuffer buf = new StringBuffer();
		for (int i = 0, length = colors.length; i < length; i++) {
			if (i > 0) buf.append(',');
			String hex = "00000000" + Long.toString(colors[i] & mask & 0xffffffffL, 16);
			buf.append(hex.substring(hex.length() - limit, hex.length()));
		}
		return buf.toString();
	}
	
	/**
	 * Each non-empty part is ORed with 0xFF000000, so the result is opaque whatever alpha was
	 * written: "102030" gives 0xFF102030. An empty part gives 0, and a non-hex part throws
	 * NumberFormatException.
	 */
	public static int[] parseColors(String value) {
		if (value == null || value.trim().length() == 0) return null;
		String[] parts = splitString(value, ',');
		if (parts == null) return null;
		int[] colors = new int[parts.length];
		for (int i = 0; i < colors.length; i++) {
			String color = parts[i];
			if (color.trim().length() == 0) {
				colors[i] = 0;
			} else {
				colors[i] = 0xFF000000 | (int) Long.parseLong(color, 16);
			}
		}
		return colors;
	}
	
	/**
	 * Trims the input and each part: "a, b,,c" gives "a", "b", "", "c". Only null input gives
	 * null.
	 */
	public static String[] splitString(String value, char delimiter) {
		if (value == null) return null;
		value = value.trim();
		Vector vec = new Vector();
		int start;
		int index;
		for (start = 0; start < value.length(); start = index + 1) {
			index = value.indexOf(delimiter, start);
			if (index == -1) {
				vec.addElement(value.substring(start).trim());
				// Moves start off the end so the trailing-part check below cannot also fire.
				start = -1;
				break;
			}
			vec.addElement(value.substring(start, index).trim());
		}
		// a trailing delimiter (or empty input) yields an empty last part
		if (start == value.length()) vec.addElement("");
		String[] res = new String[vec.size()];
		for (int i = 0; i < res.length; i++) {
			res[i] = (String) vec.elementAt(i);
		}
		return res;
	}
	
	public static int readBigEndianInt(byte[] arr, int offset) {
		return (arr[offset] & 0xff) << 24 | (arr[offset + 1] & 0xff) << 16
				| (arr[offset + 2] & 0xff) << 8 | arr[offset + 3] & 0xff;
	}
	
	/**
	 * The low four bytes are combined as an int and masked to 32 bits; without the mask a set top
	 * bit in byte 4 would sign-extend over the high half.
	 */
	public static long readBigEndianLong(byte[] arr, int offset) {
		return (arr[offset] & 0xffl) << 56 | (arr[offset + 1] & 0xffl) << 48
				| (arr[offset + 2] & 0xffl) << 40 | (arr[offset + 3] & 0xffl) << 32
				| 0xffffffffl & ((arr[offset + 4] & 0xff) << 24
				| (arr[offset + 5] & 0xff) << 16 | (arr[offset + 6] & 0xff) << 8
				| arr[offset + 7] & 0xff);
	}
	
	public static void writeIntToBytes(int value, byte[] arr, int offset) {
		arr[offset] = (byte) (value >>> 24);
		arr[offset + 1] = (byte) (value >>> 16);
		arr[offset + 2] = (byte) (value >>> 8);
		arr[offset + 3] = (byte) value;
	}
	
	public static void writeLongToBytes(long value, byte[] arr, int offset) {
		arr[offset] = (byte) (value >>> 56);
		arr[offset + 1] = (byte) (value >>> 48);
		arr[offset + 2] = (byte) (value >>> 40);
		arr[offset + 3] = (byte) (value >>> 32);
		arr[offset + 4] = (byte) (value >>> 24);
		arr[offset + 5] = (byte) (value >>> 16);
		arr[offset + 6] = (byte) (value >>> 8);
		arr[offset + 7] = (byte) value;
	}
	
	/**
	 * True only for 0 <= value < max; a max of 0 or less admits nothing.
	 */
	public static boolean inRange(int value, int max) {
		return value >= 0 && value < max;
	}
	
	public static int clamp(int value, int min, int max) {
		return (value < min) ? min : (value > max) ? max : value;
	}
	
	/**
	 * Splits at the last '#': for "a#b#c" this gives "a#b" and fragmentOf gives "c". Without '#'
	 * fragmentOf returns null; a trailing '#' gives an empty fragment.
	 */
	public static String stripFragment(String url) {
		int index = url.lastIndexOf('#');
		if (index != -1) return url.substring(0, index);
		return url;
	}
	
	public static String fragmentOf(String url) {
		int index = url.lastIndexOf('#');
		if (index != -1) return url.substring(index + 1);
		return null;
	}
	
	public static byte[] readByteArray(DataInputStream stream) throws IOException {
		// The one-byte length writeByteArray writes, then the bytes.
		int length = stream.readUnsignedByte();
		byte[] v = new byte[length];
		stream.readFully(v);
		return v;
	}
	
	/**
	 * Null counts as length 0, so the append and resize helpers treat a null array as empty.
	 */
	public static int lengthOfBytes(byte[] arr) {
		return (arr == null) ? 0 : arr.length;
	}
	
	public static int lengthOfInts(int[] arr) {
		return (arr == null) ? 0 : arr.length;
	}
	
	public static int lengthOfShorts(short[] arr) {
		return (arr == null) ? 0 : arr.length;
	}
	
	/**
	 * Returns the same instance when the length already matches, including null with newLen 0.
	 * Otherwise copies the shorter length and fills only slots past the old length, so shrinking
	 * just truncates: ({1, 2}, 4, 7) gives {1, 2, 7, 7}.
	 */
	public static byte[] resizeBytesFill(byte[] arr, int newLen, int fill) {
		int len = (arr == null) ? 0 : arr.length;
		if (len == newLen) return arr;
		byte[] res = new byte[newLen];
		int copy = (len <= newLen) ? len : newLen;
		if (copy > 0) System.arraycopy(arr, 0, res, 0, copy);
		for (int i = len; i < newLen; i++) {
			res[i] = (byte) fill;
		}
		return res;
	}
	
	public static byte[] resizeBytes(byte[] arr, int newLen) {
		return resizeBytesFill(arr, newLen, 0);
	}
	
	public static short[] resizeShortsFill(short[] arr, int newLen, int fill) {
		int len = (arr == null) ? 0 : arr.length;
		if (len == newLen) return arr;
		short[] res = new short[newLen];
		int copy = (len <= newLen) ? len : newLen;
		if (copy > 0) System.arraycopy(arr, 0, res, 0, copy);
		for (int i = len; i < newLen; i++) {
			res[i] = (short) fill;
		}
		return res;
	}
	
	public static short[] resizeShorts(short[] arr, int newLen) {
		return resizeShortsFill(arr, newLen, 0);
	}
	
	public static int[] resizeIntsFill(int[] arr, int newLen, int fill) {
		int len = lengthOfInts(arr);
		if (len == newLen) return arr;
		int[] res = new int[newLen];
		int copy = (len <= newLen) ? len : newLen;
		if (copy > 0) System.arraycopy(arr, 0, res, 0, copy);
		for (int i = len; i < newLen; i++) {
			res[i] = fill;
		}
		return res;
	}
	
	public static int[] resizeInts(int[] arr, int newLen) {
		return resizeIntsFill(arr, newLen, 0);
	}
	
	/**
	 * Null and arrays over 255 bytes are refused, since the single length byte holds only 0 to
	 * 255.
	 */
	public static void writeByteArray(DataOutputStream stream, byte[] bytes) throws IOException {
		if (bytes == null) {
			throw new IOException("null array");
		} else if (bytes.length > 255) {
			throw new IOException("too big array size: " + bytes.length);
		} else {
			stream.writeByte(bytes.length);
			stream.write(bytes);
		}
	}
	
}
