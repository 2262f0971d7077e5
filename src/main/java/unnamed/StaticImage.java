/*
 * Wraps one Bitmap as a Drawable that draws it whole at the given position and ignores the index
 * and time arguments. It reports no duration, zero offsets and not solid, and takes its size from
 * the bitmap.
 */
package unnamed;

public class StaticImage implements Drawable {
   private Bitmap image;

   public StaticImage(Bitmap image) {
      this.image = image;
   }

   @Override
   public boolean isSolid(int listenerIndex) {
      return false;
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
      return this.image.getWidth();
   }

   @Override
   public int getHeight(int listenerIndex) {
      return this.image.getHeight();
   }

   @Override
   public int getTotalDuration(int listenerIndex) {
      return 0;
   }

   @Override
   public void draw(Surface surface, int index, int time, int drawX, int drawY) {
      surface.drawImage(this.image, drawX, drawY);
   }

   @Override
   public Object getResult() {
      return this;
   }

   /**
    * Disposes the bitmap once and drops it; later calls do nothing, and getImage() then returns
    * null.
    */
   @Override
   public void run() {
      if (this.image != null) {
         this.image.dispose();
         this.image = null;
      }
   }

   @Override
   public Bitmap getImage() {
      return this.image;
   }

   @Override
   public void reset(int listenerIndex) {
   }

   @Override
   public boolean supportsTiming() {
      return false;
   }
}
