/*
 * Plays a sequence of timed segments, each listing frame images with positions, and decodes frame
 * images lazily from one shared byte block through the Platform decoder. load() reads the layout,
 * updateSegment() steps through the segments on the given clock, and loadSegmentFrames() keeps
 * only the current segment's frames decoded. draw() runs both before painting that segment's
 * entries in order. The switch deadlines also lower the shared SpriteSet.nextEventTime.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class FrameAnimation implements Drawable {
   Platform decoder;
   public int width;
   public int height;
   public int originX;
   public int originY;
   public int frameCount;
   public int[] frameOffsets;
   public byte[] frameData;
   public Bitmap[] frames;
   public int segmentCount;
   public short[] segmentStarts;
   public short[] segmentDurations;
   public int totalDuration;
   public int entryCount;
   public short[] entryFrameIndexes;
   public short[] entryXs;
   public short[] entryYs;
   public int currentSegment;
   public int nextSwitchTime;
   public boolean loaded;

   public FrameAnimation(Platform decoder) {
      this.decoder = decoder;
   }

   public void load(DataInputStream stream) throws IOException {
      stream.skip(4L);
      this.width = stream.readUnsignedShort();
      this.height = stream.readUnsignedShort();
      this.originX = stream.readShort();
      this.originY = stream.readShort();
      this.frameCount = stream.readUnsignedShort();
      // There are frameCount+1 offsets: frame i's bytes run from frameOffsets[i] up to
      // frameOffsets[i+1], and the last offset is the length of frameData.
      this.frameOffsets = DataUtils.readInts(stream, this.frameCount + 1);
      this.frameData = DataUtils.readBytes(stream, this.frameOffsets[this.frameCount]);
      this.segmentCount = stream.readUnsignedShort();
      // Segment s uses entries segmentStarts[s] up to segmentStarts[s+1], so one extra start
      // closes the last segment.
      this.segmentStarts = DataUtils.readShorts(stream, this.segmentCount + 1);
      this.segmentDurations = DataUtils.readShorts(stream, this.segmentCount);
      this.entryCount = stream.readUnsignedShort();
      this.entryFrameIndexes = DataUtils.readShorts(stream, this.entryCount);
      this.entryXs = DataUtils.readShorts(stream, this.entryCount);
      this.entryYs = DataUtils.readShorts(stream, this.entryCount);
      // Every slot starts null; bitmaps are decoded only when a segment needs them.
      this.frames = new Bitmap[this.frameCount];
      this.totalDuration = 0;

      // Example: segment durations 100 and 150 give a total of 250.
      for (int i = 0; i < this.segmentCount; i++) {
         this.totalDuration = this.totalDuration + this.segmentDurations[i];
      }
   }

   @Override
   public Object getResult() {
      return this;
   }

   /**
    * Disposes every decoded frame and clears loaded so the next draw() decodes the current segment
    * again; the segment position and timer are kept.
    */
   @Override
   public void run() {
      for (int i = 0; i < this.frameCount; i++) {
         if (this.frames[i] != null) {
            this.frames[i].dispose();
            this.frames[i] = null;
         }
      }

      this.loaded = false;
   }

   @Override
   public int getXOffset(int listenerIndex) {
      return 0;
   }

   @Override
   public int getYOffset(int listenerIndex) {
      return 0;
   }

   @Override
   public int getWidth(int listenerIndex) {
      return this.width;
   }

   @Override
   public int getHeight(int listenerIndex) {
      return this.height;
   }

   @Override
   public int getTotalDuration(int listenerIndex) {
      return this.totalDuration;
   }

   /**
    * Reported as solid for any index; these queries ignore the index argument.
    */
   @Override
   public boolean isSolid(int listenerIndex) {
      return true;
   }

   @Override
   public void draw(Surface surface, int index, int time, int drawX, int drawY) {
      // The current segment's frames are decoded on first use, and again after release().
      this.updateSegment(time);
      this.loadSegmentFrames(time);
      if (this.segmentCount > 0) {
         short start = this.segmentStarts[this.currentSegment];
         short end = this.segmentStarts[this.currentSegment + 1];

         // Entries are painted in list order, so later entries cover earlier ones; frames the
         // decoder left null are skipped.
         for (int entry = start; entry < end; entry++) {
            short frame = this.entryFrameIndexes[entry];
            if (this.frames[frame] != null) {
               surface.drawImage(this.frames[frame], drawX + this.entryXs[entry], drawY + this.entryYs[entry]);
            }
         }
      }
   }

   /**
    * Runs once per segment, while loaded is false: it first disposes decoded frames that no entry
    * of the current segment uses, then decodes the ones it does use. Example: if the segment's
    * entries use frames 2 and 5 and frame 0 is decoded, frame 0 is disposed and frames 2 and 5 are
    * decoded. A null decode result stays null until the next segment switch or run().
    */
   public void loadSegmentFrames(int time) {
      if (this.segmentCount > 0 && !this.loaded) {
         short start = this.segmentStarts[this.currentSegment];
         short end = this.segmentStarts[this.currentSegment + 1];

         for (int frame = 0; frame < this.frameCount; frame++) {
            if (this.frames[frame] != null) {
               boolean used = false;

               for (int entry = start; entry < end; entry++) {
                  if (this.entryFrameIndexes[entry] == frame) {
                     used = true;
                     break;
                  }
               }

               if (!used) {
                  this.frames[frame].dispose();
                  this.frames[frame] = null;
               }
            }
         }

         for (int entry = start; entry < end; entry++) {
            short frame = this.entryFrameIndexes[entry];
            if (this.frames[frame] == null) {
               int offset = this.frameOffsets[frame];
               int length = this.frameOffsets[frame + 1] - offset;
               this.frames[frame] = this.decoder.decodeRange(this.frameData, offset, length);
            }
         }

         this.loaded = true;
      }
   }

   /**
    * Active only with sprite animation on and at least two segments. A nextSwitchTime of 0 arms
    * the timer at time plus the current segment's duration; reaching that time moves one segment
    * on, wrapping to 0, decodes its frames and re-arms. Example: durations 100 and 200, armed at
    * 1000: segment 1 at 1100, back to 0 at 1300. Only one step is taken per call, and true is
    * returned only on a switch.
    */
   public boolean updateSegment(int time) {
      if (Flags.spriteAnimation && this.segmentCount > 1) {
         if (this.nextSwitchTime == 0) {
            this.nextSwitchTime = time + this.segmentDurations[this.currentSegment];
         } else if (time >= this.nextSwitchTime) {
            if (this.currentSegment + 1 < this.segmentCount) {
               this.currentSegment++;
            } else {
               this.currentSegment = 0;
            }

            this.loaded = false;
            this.nextSwitchTime = time + this.segmentDurations[this.currentSegment];
            this.loadSegmentFrames(time);
            if (this.nextSwitchTime < SpriteSet.nextEventTime) {
               SpriteSet.nextEventTime = this.nextSwitchTime;
            }

            return true;
         }

         if (this.nextSwitchTime < SpriteSet.nextEventTime) {
            SpriteSet.nextEventTime = this.nextSwitchTime;
         }
      }

      return false;
   }

   /**
    * No single bitmap stands for the animation, so callers that draw through getImage() get
    * nothing from it.
    */
   @Override
   public Bitmap getImage() {
      return null;
   }

   /**
    * Re-arms the segment timer from time 0, also after the animation has run on the clock, so a
    * timed playback from frame 0 switches segments.
    */
   @Override
   public void reset(int index) {
      this.nextSwitchTime = 0;
      this.updateSegment(0);
   }

   @Override
   public boolean supportsTiming() {
      return false;
   }
}
