package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Loads cache entries, storing each decoded object in entry.callback so it is decoded only once.
 */
public class CacheEntryLoader {


	/** Loads the entry's data as {@link GlyphData}, caching the result on the entry. */
	public static GlyphData loadGlyphs(ResourceCache cache, int index) {
		// -1 means no entry and returns null without touching the cache.
		if(index == -1)
			return null;
		GlyphData result = null;
		try {
			cache.touch(index);
			CacheEntry entry = cache.getLoadedEntry(index);
			if (entry != null) {
				GlyphData glyphs = (GlyphData) entry.callback;
				if (glyphs == null) {
					byte[] data = entry.data;
					if (data != null) {
						glyphs = new GlyphData(new DataInputStream(new ByteArrayInputStream(data)));
					}
					if (glyphs != null) {
						entry.callback = glyphs;
					}
				}
				result = glyphs;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return result;

	}

	/** Returns the entry's raw data. */
	public static byte[] loadBytes(ResourceCache cache, int id) {
		if (id == -1) return null;
		byte[] result = null;
		try {
			cache.touch(id);
			CacheEntry entry = cache.getLoadedEntry(id);
			if (entry != null) {
				result = entry.data;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return result;
	}

	/** Decodes the entry's data into a {@link Drawable} chosen by its leading four-byte tag, caching it on the entry. */
	public static Drawable loadDrawable(ResourceCache cache, int index, Object tag) {
		if(index == -1)
			return null;
		Drawable drawable = null;
		try {
			// The entry is fetched before touchWith. A missing entry returns null without
			// touching.
			CacheEntry entry = cache.getLoadedEntry(index);
			if (entry == null) {
				return drawable;
			}

			cache.touchWith(index, tag);
			drawable = (Drawable) entry.callback;
			if (drawable == null) {
				byte data[] = entry.data;
				// Data shorter than four bytes has no tag; nothing is decoded and null is
				// returned.
				if (data != null && data.length >= 4) {
					switch (DataUtils.readBigEndianInt(data, 0)) {
						// Any unrecognised tag is decoded by the host as an image. The decode is
						// retried once; a second failure goes to the outer catch.
						default:
							drawable = null;
							Bitmap decoded;
							try {
								decoded = cache.getHost().decode(data);
							} catch (Throwable t) {
								t.printStackTrace();
								decoded = cache.getHost().decode(data);
							}
							drawable = new StaticImage(decoded);
							break;

						case 0x434D2020: /* 'CM  ' */
							drawable = new SpriteSet(cache, data, entry.isAccessed());
							break;

						case 0x414E494D: /* 'ANIM' */
							FrameAnimation frameanimation = new FrameAnimation(cache.getHost());
							frameanimation.load(new DataInputStream(new ByteArrayInputStream(data)));
							drawable = frameanimation;
							break;

						case 0x504E4754: /* 'PNGT': patch applied to another cached image */
							// Bytes 4..7 carry the id of the base image entry.
							int baseId = DataUtils.readBigEndianInt(data, 4);
							int baseIndex = cache.indexOfId(baseId);
							if (baseIndex == -1) {
								drawable = null;
								break;
							}
							CacheEntry baseEntry = cache.getLoadedEntry(baseIndex);
							if (baseEntry == null) {
								drawable = null;
								break;
							}

							byte baseData[] = baseEntry.data;
							if (baseData == null) {
								// Base data not present: the base is touched, null is returned and
								// nothing is cached, so a later call tries again.
								cache.touchWith(baseIndex, tag);
								drawable = null;
								break;
							}
							byte patched[] = applyPatch(baseData, data);
							if (patched != null) {
								Bitmap patchedImage;
								try {
									patchedImage = cache.getHost().decode(patched);
								} catch (Throwable t) {
									t.printStackTrace();
									// A failed decode of the patched bytes falls back to the
									// unpatched base image.
									patchedImage = cache.getHost().decode(baseData);
								}
								drawable = new StaticImage(patchedImage);
							}
							break;

						case 0x52464E54: /* 'RFNT' */
							break;
					}

					// Only non-null results are cached; failures are decoded again next time.
					if (drawable != null) {
						entry.callback = drawable;
					}
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return drawable;
	}

	/** Returns the offset of the data of the first PNG chunk of the given type at or after {@code offset}, or -1. */
	public static int findChunk(byte data[], int offset, int type) {
		// Chunk layout: 4-byte length, 4-byte type, data, 4-byte CRC. The next chunk starts at
		// offset + length + 12.
		while (offset + 8 < data.length) {
			int length = DataUtils.readBigEndianInt(data, offset);
			int chunkType = DataUtils.readBigEndianInt(data, offset + 4);
			if (chunkType == type) {
				return offset + 8;
			}
			offset += length + 12;
		}
		return -1;
	}

	/**
	 * Applies a patch to the PLTE and tRNS chunks of a copy of a PNG image.
	 * Returns null if the image is not a PNG or the patch does not fit, and the
	 * original image if an error occurs.
	 */
	public static byte[] applyPatch(byte image[], byte patch[]) {
		try {
			int paletteLength = 0, alphaLength = 0;
			// The eight-byte PNG signature, read as two big-endian ints.
			if (DataUtils.readBigEndianInt(image, 0) != 0x89504E47 || DataUtils.readBigEndianInt(image, 4) != 0xD0A1A0A) {
				return null;
			}
			int palette = findChunk(image, 8, 0x504C5445); /* 'PLTE' */
			if (palette > 0) {
				// The length field sits 8 bytes before the chunk data.
				paletteLength = DataUtils.readBigEndianInt(image, palette - 8);
			}
			int alpha = findChunk(image, 8, 0x74524E53); /* 'tRNS' */
			if (alpha > 0) {
				alphaLength = DataUtils.readBigEndianInt(image, alpha - 8);
			}
			byte patched[] = new byte[image.length];
			System.arraycopy(image, 0, patched, 0, image.length);
			DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(patch));
			// Skips the 8-byte tag and base id that loadDrawable already read.
			datainputstream.skipBytes(8);
			boolean paletteChanged = false;
			boolean alphaChanged = false;
			while (datainputstream.available() > 0) {
				switch (datainputstream.read()) {
					case 1: /* palette entries, three bytes each */
						// Offset and count are in palette entries of 3 bytes; offset 2, count 4
						// covers bytes 6..17.
						int dataOffset = (datainputstream.readByte() & 0xff) * 3;
						int dataLength = (datainputstream.readByte() & 0xff) * 3;
						byte dataBytes[] = new byte[dataLength];
						datainputstream.readFully(dataBytes);
						// Any out-of-range or empty run rejects the whole patch, never a partial
						// apply.
						if (palette > 0 && dataLength > 0 && dataOffset + dataLength <= paletteLength) {
							System.arraycopy(dataBytes, 0, patched, palette + dataOffset, dataLength);
							paletteChanged = true;
						} else {
							return null;
						}
						break;

					case 2: /* transparency entries, one byte each */
						int dataOffset1 = datainputstream.readByte() & 0xff;
						int dataLength1 = datainputstream.readByte() & 0xff;
						byte dataBytes1[] = new byte[dataLength1];
						datainputstream.readFully(dataBytes1);
						if (alpha > 0 && dataLength1 > 0 && dataOffset1 + dataLength1 <= alphaLength) {
							System.arraycopy(dataBytes1, 0, patched, alpha + dataOffset1, dataLength1);
							alphaChanged = true;
						} else {
							return null;
						}
						break;

					default:
						return null;
				}
			}
			if (paletteChanged) {
				// Rewrites the 4 bytes after the data, the PNG CRC slot, from the chunk type plus
				// data (length + 4 bytes).
				DataUtils.writeIntToBytes(ChunkCrc.compute(patched, palette - 4, paletteLength + 4), patched, palette + paletteLength);
			}
			if (alphaChanged) {
				DataUtils.writeIntToBytes(ChunkCrc.compute(patched, alpha - 4, alphaLength + 4), patched, alpha + alphaLength);
			}
			return patched;
		}
		catch (Throwable e2) {
			e2.printStackTrace();
		}
		return image;
	}
}
