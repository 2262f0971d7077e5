/*
 * Parses a binary sprite description and draws objects made of image regions, groups and timed
 * choices. Each object maps through objectIndexes to a 16-bit descriptor: its top two bits pick
 * the kind (0 a region of one frame image, 0x4000 a group, 0x8000 a choice) and its low 14 bits
 * index the matching table. Groups and choices list further descriptors, so drawObject() and
 * releaseObject() recurse. When a cache is given, frame images are registered in the constructor
 * and released by run(). The static nextEventTime is shared with FrameAnimation, and both only
 * ever lower it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class SpriteSet implements Drawable {
   public static long nextEventTime = Long.MAX_VALUE;
   ResourceCache imageCache;
   final int frameCount;
   int[] imageIds;
   short[] imageHandles;
   byte[] flipFlags;
   public int objectCount;
   public String[] objectNames;
   public short[] objectIndexes;
   public short[] xOffsets;
   public short[] yOffsets;
   public short[] widths;
   public short[] heights;
   public int[] solidBits;
   public int defaultXOffset;
   public int defaultYOffset;
   public int defaultWidth;
   public int defaultHeight;
   public boolean defaultSolid;
   public boolean singleFrame;
   public byte[] frameMap;
   public short[] frameXs;
   public short[] frameYs;
   public short[] frameWidths;
   public short[] frameHeights;
   public short[] groupStarts;
   public short[] groupMembers;
   public short[] groupXs;
   public short[] groupYs;
   public int fixedWeight;
   public byte[] choiceWeights;
   public short[] choiceStarts;
   public short[] choiceMembers;
   /**
    * Object index of the most recent draw() call, used only to name the object in failure logs.
    */
   public static int currentObjectIndex;

   public SpriteSet(ResourceCache imageCache, byte[] data, boolean flagged) throws IOException {
      this.imageCache = imageCache;
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
      // The first four bytes are read and discarded.
      stream.readInt();
      // Bits 1, 2, 4 and 8 select per-object x offsets, y offsets, widths and heights instead of
      // one default each. Bit 16 selects a per-object solid bitmask, and without it bit 32 gives
      // the default. Bit 64 adds one flip byte per frame image.
      int flags = stream.readUnsignedByte();
      this.objectCount = stream.readUnsignedShort();
      this.objectNames = DataUtils.readUTFs(stream, this.objectCount);
      this.objectIndexes = DataUtils.readShorts(stream, this.objectCount);
      if ((flags & 1) != 0) {
         this.xOffsets = DataUtils.readShorts(stream, this.objectCount);
      } else {
         this.defaultXOffset = stream.readShort();
      }

      if ((flags & 2) != 0) {
         this.yOffsets = DataUtils.readShorts(stream, this.objectCount);
      } else {
         this.defaultYOffset = stream.readShort();
      }

      if ((flags & 4) != 0) {
         this.widths = DataUtils.readShorts(stream, this.objectCount);
      } else {
         this.defaultWidth = stream.readUnsignedShort();
      }

      if ((flags & 8) != 0) {
         this.heights = DataUtils.readShorts(stream, this.objectCount);
      } else {
         this.defaultHeight = stream.readUnsignedShort();
      }

      if ((flags & 16) != 0) {
         // One bit per object, packed into ints and rounded up: 40 objects need (40+31)/32 = 2
         // ints.
         this.solidBits = DataUtils.readInts(stream, (this.objectCount + 31) / 32);
      } else {
         this.defaultSolid = (flags & 32) == 32;
      }

      this.frameCount = stream.readUnsignedShort();
      this.imageIds = DataUtils.readInts(stream, this.frameCount);
      if ((flags & 64) != 0) {
         this.flipFlags = DataUtils.readBytes(stream, this.frameCount);
      }

      this.singleFrame = this.frameCount == 1;
      int count = stream.readUnsignedShort();
      // The frame map, one byte per region, is stored only when there are several frame images;
      // with a single image, every region uses frame 0.
      if (this.frameCount > 1) {
         this.frameMap = DataUtils.readBytes(stream, count);
      }

      this.frameXs = DataUtils.readShorts(stream, count);
      this.frameYs = DataUtils.readShorts(stream, count);
      this.frameWidths = DataUtils.readShorts(stream, count);
      this.frameHeights = DataUtils.readShorts(stream, count);
      count = stream.readUnsignedShort();
      short memberTotal = 0;
      if (count > 0) {
         // There are count+1 start offsets, so group g owns members groupStarts[g] up to
         // groupStarts[g+1], and the last offset is the member total read below.
         this.groupStarts = DataUtils.readShorts(stream, count + 1);
         memberTotal = this.groupStarts[count];
      }

      this.groupMembers = DataUtils.readShorts(stream, memberTotal);
      this.groupXs = DataUtils.readShorts(stream, memberTotal);
      this.groupYs = DataUtils.readShorts(stream, memberTotal);
      int choiceCount = stream.readUnsignedShort();
      this.fixedWeight = stream.readUnsignedShort();
      // A non-zero fixed weight applies to every choice; only when it is 0 does each choice carry
      // its own weight byte.
      if (this.fixedWeight == 0) {
         this.choiceWeights = DataUtils.readBytes(stream, choiceCount);
      }

      short choiceTotal = 0;
      if (choiceCount > 0) {
         this.choiceStarts = DataUtils.readShorts(stream, choiceCount + 1);
         choiceTotal = this.choiceStarts[choiceCount];
      }

      this.choiceMembers = DataUtils.readShorts(stream, choiceTotal);
      if (this.imageCache != null) {
         // Each frame image id gets one cache handle, stored as a short in frame order; the
         // registration state depends only on the flagged argument.
         int state = flagged ? 32 : 0;
         this.imageHandles = DataUtils.resizeShortsFill(this.imageHandles, this.frameCount, -1);

         for (int i = 0; i < this.frameCount; i++) {
            this.imageHandles[i] = (short)this.imageCache.register(this.imageIds[i], 0, 0, 0, state);
         }
      }
   }

   @Override
   public Object getResult() {
      return this;
   }

   /**
    * Unregisters every frame handle once; a second call does nothing because imageHandles is
    * cleared first, and afterwards region objects only log a failure instead of drawing.
    */
   @Override
   public void run() {
      short[] handles = this.imageHandles;
      this.imageHandles = null;
      if (handles != null) {
         for (int i = 0; i < this.frameCount; i++) {
            this.imageCache.unregister(handles[i]);
         }
      }
   }

   /**
    * Any Throwable, including a bad index in the tables, is caught and logged with the name of the
    * object draw() was asked for, so one broken object does not stop the caller.
    */
   private void drawObject(Surface surface, int objIndex, int drawX, int drawY, int frameIndex) {
      try {
         int index = objIndex & 0x3fff;
         // Group and choice member lists are shorts, so a member stored as 0xFFFF arrives here as
         // -1 and draws nothing.
         if (objIndex == -1) {
            return;
         }

         switch (objIndex & 0xc000) {
            case 0: {
               // The region index selects the source rectangle, and the frame map picks which
               // frame image it is cut from.
               int frame = this.frameMap == null ? 0 : this.frameMap[index] & 255;
               if (this.imageHandles == null) {
                  String name = "";

                  try {
                     name = this.objectNames[currentObjectIndex];
                  } catch (Throwable inner) {
                     inner.printStackTrace();
                  }

                  Log.println("FAIL render obj_name : " + name + " imgFileIndexes is null");
                  break;
               }

               short handle = this.imageHandles[frame];
               Drawable element = CacheEntryLoader.loadDrawable(this.imageCache, handle, null);
               // Nothing is drawn while the cache has not produced the element, or when the
               // element has no single bitmap.
               if (element != null) {
                  Bitmap image = element.getImage();
                  if (image != null) {
                     byte flip = this.flipFlags == null ? 0 : this.flipFlags[frame];
                     short srcX = this.frameXs[index];
                     short srcY = this.frameYs[index];
                     short srcWidth = this.frameWidths[index];
                     short srcHeight = this.frameHeights[index];

                     try {
                        surface.drawImageRegionRotated(image, srcX, srcY, srcWidth, srcHeight, drawX, drawY, flip);
                     } catch (Throwable inner) {
                        inner.printStackTrace();
                     }
                     break;
                  }

                  return;
               }
               break;
            }
            case 0x4000: {
               short start = this.groupStarts[index];
               short end = this.groupStarts[index + 1];

               // Members are drawn in list order at the group position plus each member's own
               // offset; the frame index is passed down unchanged so nested choices stay in step.
               for (int member = start; member < end; member++) {
                  this.drawObject(surface, this.groupMembers[member], drawX + this.groupXs[member], drawY + this.groupYs[member], frameIndex);
               }
               break;
            }
            case 0x8000: {
               short start = this.choiceStarts[index];
               int count = this.choiceStarts[index + 1] - start;
               if (count > 0) {
                  int weight = this.fixedWeight > 0 ? this.fixedWeight : (this.choiceWeights[index] & 255) * 100;
                  // Each member shows for weight time units in turn. Example: weight 100 and 3
                  // members at frameIndex 250 give 250/100 % 3 = 2, so the third member is shown.
                  // A weight of 0 (total duration 0) keeps the first member.
                  int member = start + (weight > 0 ? frameIndex / weight % count : 0);
                  this.drawObject(surface, this.choiceMembers[member], drawX, drawY, frameIndex);
                  // nextEventTime is lowered to the weight, the length of one member's turn, not
                  // to an absolute time.
                  if (weight < nextEventTime) {
                     nextEventTime = weight;
                  }
               }
               break;
            }
         }
      } catch (Throwable failure) {
         failure.printStackTrace();
         String name = "";

         try {
            name = this.objectNames[currentObjectIndex];
         } catch (Throwable inner) {
            inner.printStackTrace();
         }

         Log.println("FAIL render obj_name : " + name);
      }
   }

   @Override
   public void draw(Surface surface, int objectIndex, int frameIndex, int drawX, int drawY) {
      // -1 draws nothing; any other value must be a valid object index.
      if (objectIndex != -1) {
         currentObjectIndex = objectIndex;
         this.drawObject(surface, this.objectIndexes[objectIndex], drawX, drawY, frameIndex);
      }
   }

   @Override
   public boolean isSolid(int listenerIndex) {
      // A set bit marks the object as not solid. Example: object 37 reads word 37>>>5 = 1 and bit
      // 37&31 = 5, and is solid only if that bit is 0.
      return this.solidBits == null ? this.defaultSolid : (this.solidBits[listenerIndex >>> 5] >>> (listenerIndex & 31) & 1) == 0;
   }

   @Override
   public int getXOffset(int listenerIndex) {
      // Uses the per-object value when the array was stored, else the single default; y offset,
      // width and height work the same way.
      return this.xOffsets == null ? this.defaultXOffset : this.xOffsets[listenerIndex];
   }

   @Override
   public int getYOffset(int listenerIndex) {
      return this.yOffsets == null ? this.defaultYOffset : this.yOffsets[listenerIndex];
   }

   @Override
   public int getWidth(int listenerIndex) {
      return this.widths == null ? this.defaultWidth : this.widths[listenerIndex];
   }

   @Override
   public int getHeight(int listenerIndex) {
      return this.heights == null ? this.defaultHeight : this.heights[listenerIndex];
   }

   /**
    * Only choice objects have a duration: member count times the weight of one turn. Example:
    * weight byte 3 with no fixed weight gives 300 per member, so 4 members give 1200. Regions and
    * groups report 0. The catch block repeats the same lookup, so a second failure propagates to
    * the caller.
    */
   @Override
   public int getTotalDuration(int objIndex) {
      try {
         short entry = this.objectIndexes[objIndex];
         switch (entry & 0xc000) {
            case 0x8000: {
               entry = (short)(entry & 0x3fff);
               short start = this.choiceStarts[entry];
               int count = this.choiceStarts[entry + 1] - start;
               return count * (this.fixedWeight > 0 ? this.fixedWeight : (this.choiceWeights[entry] & 255) * 100);
            }
            default:
               return 0;
         }
      } catch (Throwable failure) {
         failure.printStackTrace();
         short entry = this.objectIndexes[objIndex];
         switch (entry & 0xc000) {
            case 0x8000: {
               entry = (short)(entry & 0x3fff);
               short start = this.choiceStarts[entry];
               int count = this.choiceStarts[entry + 1] - start;
               return count * (this.fixedWeight > 0 ? this.fixedWeight : (this.choiceWeights[entry] & 255) * 100);
            }
            default:
               return 0;
         }
      }
   }

   @Override
   public Bitmap getImage() {
      return null;
   }

   /**
    * -1 does nothing; otherwise the object's descriptor tree is walked by releaseObject().
    */
   @Override
   public void reset(int index) {
      if (index != -1) {
         this.releaseObject(this.objectIndexes[index]);
      }
   }

   /**
    * Walks the descriptor tree like drawObject() but draws nothing: for each region it fetches the
    * frame element from the cache and calls getImage() on it, discarding the result. Any failure
    * is caught and logged.
    */
   public void releaseObject(int objIndex) {
      try {
         int index = objIndex & 0x3fff;
         switch (objIndex & 0xc000) {
            case 0: {
               int frame = this.frameMap == null ? 0 : this.frameMap[index] & 255;
               short handle = this.imageHandles[frame];
               Drawable element = CacheEntryLoader.loadDrawable(this.imageCache, handle, null);
               if (element != null) {
                  element.getImage();
               }
               break;
            }
            case 0x4000: {
               short start = this.groupStarts[index];
               short end = this.groupStarts[index + 1];

               for (int member = start; member < end; member++) {
                  this.releaseObject(this.groupMembers[member]);
               }
               break;
            }
            case 0x8000: {
               short start = this.choiceStarts[index];
               short end = this.choiceStarts[index + 1];

               for (int member = start; member < end; member++) {
                  this.releaseObject(this.choiceMembers[member]);
               }
               break;
            }
         }
      } catch (Throwable failure) {
         failure.printStackTrace();
      }
   }

   @Override
   public boolean supportsTiming() {
      return true;
   }
}
