/*
 * Sprite that registers each entry of its frame table with a ResourceCache, keeps the handle
 * picked by frameIndex as the image to draw, and plays a one-shot timed animation on that element.
 * load(), or layout(), which takes the cache from the view node, must run before draw() can find
 * an element, and run() unregisters the handles again. playFrames() arms the clock, draw() starts
 * it, and computeFrame() maps elapsed milliseconds onto the element's duration until the end has
 * been reached on two calls. readFrom() and writeTo() carry the frame settings and must stay in
 * step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sprite whose frames are registered as handles in a ResourceCache. Playback runs from playFrames()
 * and computeFrame(); it goes through the element loaded for currentImage.
 */
public class AnimatedSprite extends BaseObject {
   /**
    * Position in frameIds whose handle becomes currentImage; it must be below the frame table size
    * when load() runs.
    */
   private int frameIndex;
   /**
    * Passed unchanged to the element as its index argument in reset(), getTotalDuration() and
    * draw().
    */
   private int imageIndex;
   private int originX;
   private int originY;
   private int width;
   private int height;
   /**
    * load() registers one cache handle per entry, in table order, into frameIds.
    */
   private EntryList2 frameTable;
   private int[] frameIds;
   private int currentImage;
   private ResourceCache imageCache;
   private boolean animating;
   /**
    * Millisecond clock value when playback began; playFrames() leaves 0 or -1 here as markers that
    * draw() replaces.
    */
   private long startTime;
   private long lastTime;
   private int duration;
   /**
    * Set the first time computeFrame() reaches the last frame; the next such call stops playback,
    * so the end frame is returned at least twice.
    */
   private boolean firstCycleDone;
   private SpriteProperties eventTarget;

   @Override
   public Control newInstance() {
      return new AnimatedSprite();
   }

   public AnimatedSprite() {
      this.frameTable = new EntryList2();
      // Here -1 means "no frame": load() registers nothing, and currentImage stays -1 until
      // a valid frameIndex is loaded.
      this.currentImage = -1;
      this.frameIndex = -1;
      this.imageIndex = -1;
      this.eventTarget = new SpriteProperties(this);
   }

   public EntryList2 getFrames() {
      return this.frameTable;
   }

   public int getOriginX() {
      return this.originX;
   }

   public int getOriginY() {
      return this.originY;
   }

   public int getContentWidth() {
      return this.width;
   }

   public int getContentHeight() {
      return this.height;
   }

   @Override
   public Object getResult() {
      return this;
   }

   public void setFrame(int newFrameIndex, int newImageIndex, int newOriginX, int newOriginY, int newWidth, int newHeight) {
      this.frameIndex = newFrameIndex;
      this.imageIndex = newImageIndex;
      this.originX = newOriginX;
      this.originY = newOriginY;
      this.width = newWidth;
      this.height = newHeight;
   }

   @Override
   public void readFrom(DataInputStream stream, int style) throws IOException {
      super.readFrom(stream, style);
      // Six fields are read as signed shorts, in the same order writeTo() writes them. This lets -1
      // round-trip through the stream.
      this.frameIndex = stream.readShort();
      this.imageIndex = stream.readShort();
      this.originX = stream.readShort();
      this.originY = stream.readShort();
      this.width = stream.readShort();
      this.height = stream.readShort();
      this.frameTable.read(stream);
   }

   @Override
   public void writeTo(DataOutputStream stream) throws IOException {
      super.writeTo(stream);
      // writeShort keeps only the low 16 bits, so only values in the short range come back
      // unchanged.
      stream.writeShort(this.frameIndex);
      stream.writeShort(this.imageIndex);
      stream.writeShort(this.originX);
      stream.writeShort(this.originY);
      stream.writeShort(this.width);
      stream.writeShort(this.height);
      this.frameTable.write(stream);
   }

   @Override
   public void load(ResourceCache imageCache, StyleDefinition styleDefinition) {
      // Unregister the previous handles first, so that a second load() does not leave the
      // old registrations behind.
      this.run();
      this.imageCache = imageCache;
      if (this.frameIndex != -1) {
         EntryList2 entries = this.frameTable;
         int count = this.frameTable.getSize();
         this.frameIds = new int[count];

         for (int i = 0; i < count; i++) {
            this.frameIds[i] = this.imageCache
               .register(entries.getId(i), entries.getValue(i), entries.getX(i), entries.getY(i), entries.getState(i));
         }

         // frameIndex must lie in 0..count-1; any other value makes this indexing throw
         // ArrayIndexOutOfBoundsException.
         this.currentImage = this.frameIds[this.frameIndex];
      }
   }

   /**
    * Releases, in reverse order, the handles from the last load() and sets currentImage to -1 so
    * draw() finds no element; a second call, or a call before any load(), does nothing because
    * frameIds is cleared first.
    */
   public void run() {
      int[] frames = this.frameIds;
      this.frameIds = null;
      if (frames != null) {
         this.currentImage = -1;

         for (int i = frames.length - 1; i >= 0; i--) {
            this.imageCache.unregister(frames[i]);
            frames[i] = -1;
         }
      }
   }

   @Override
   public void draw(Surface surface, int time, int drawX, int drawY) {
      this.updatePosition();
      // When this yields null, nothing is drawn and the clock is not started.
      Drawable element = CacheEntryLoader.loadDrawable(this.imageCache, this.currentImage, null);
      if (element != null) {
         // A startTime of 0 means playFrames() found no element to reset. Reset it now, and seed
         // lastTime so the first delta is 0. A startTime of -1 means playFrames() already reset it, so
         // only the clock is started here.
         if (this.startTime == 0L) {
            element.reset(this.imageIndex);
            this.lastTime = this.startTime = System.currentTimeMillis();
         } else if (this.startTime == -1L) {
            this.startTime = System.currentTimeMillis();
         }

         int frame = this.computeFrame(element, (int) System.currentTimeMillis());
         // Clearing the sign bit keeps the value non-negative; when not animating, computeFrame()
         // returns the truncated wall clock, which can be negative as an int.
         frame &= 0x7fffffff;
         element.draw(surface, this.imageIndex, frame, drawX + this.getAbsX(), drawY + this.getAbsY());
      }
   }

   /**
    * Runs computeFrame() only for its effect on lastTime and the end-of-cycle flags; the frame
    * value is thrown away and nothing is drawn.
    */
   @Override
   public void tickFrames() {
      Drawable element = CacheEntryLoader.loadDrawable(this.imageCache, this.currentImage, null);
      if (element != null) {
         int time = (int) System.currentTimeMillis();
         time = this.computeFrame(element, time);
      }
   }

   /**
    * When not animating, the given clock value is returned as is. Otherwise elapsed time is
    * clamped to duration and scaled onto 0..total-1: with total 1000 and duration 500, and
    * ignoring delta, 250 ms elapsed gives 250*999/500 = 499, and 500 ms or more gives 999, which
    * counts as reaching the end.
    */
   private int computeFrame(Drawable element, int currentFrame) {
      int total = element.getTotalDuration(this.imageIndex);
      if (!this.animating) {
         return currentFrame;
      } else {
         // A playFrames(0) adopts the element's own total duration.
         if (this.duration == 0) {
            this.duration = total;
         }

         if (total > 0) {
            total--;
         }

         // delta is the time since the previous call, capped at 100 ms, and is added to the
         // current time, so the frame runs ahead by up to one call interval; it stays 0 on the
         // call right after draw() sets lastTime equal to startTime.
         int delta = 0;
         if (this.lastTime != this.startTime) {
            delta = Math.min(100, (int)(currentFrame - this.lastTime));
         }

         long adjusted = currentFrame + delta;
         this.lastTime = currentFrame;
         int frame = (int)(adjusted - this.startTime);
         frame = frame < this.duration ? frame : this.duration;
         frame = frame * total / this.duration;
         if (frame >= total) {
            if (!this.firstCycleDone) {
               this.firstCycleDone = true;
            } else {
               this.animating = false;
            }
         }

         return frame;
      }
   }

   public void layout() {
      ViewNode node = this.getFrame();
      // Reloads from the atlas and renderer definition of this sprite's view node, replacing any
      // earlier registrations.
      this.load(node.getAtlas(), node.getRenderer().getDefinition());
   }

   /**
    * With sprite animation turned off, the sprite is only marked as finished: no reset, no clock
    * and no repaint. Otherwise it also schedules a repaint so that draw() can start the clock.
    */
   public void playFrames(int duration) {
      if (!Flags.spriteAnimation) {
         this.firstCycleDone = true;
         this.animating = false;
      } else {
         this.duration = duration;
         this.firstCycleDone = false;
         this.animating = true;
         this.startTime = 0L;
         Drawable element = CacheEntryLoader.loadDrawable(this.imageCache, this.currentImage, null);
         if (element != null) {
            element.reset(this.imageIndex);
            this.startTime = -1L;
         }

         BaseObject.registerRepaint(this);
      }
   }

   /**
    * False before any playFrames(), when sprite animation is off, and once playback has reached
    * its end twice.
    */
   public boolean isPlaying() {
      return this.animating;
   }

   public Operand getStyleSheet() {
      return this.eventTarget;
   }
}
