/*
 * Holds one lcdui Image and its size, built in one of four ways: as an empty mutable image of a
 * given size, by decoding encoded bytes (a whole array or a slice), or from an ARGB pixel array. A
 * failed decode or RGB build prints the stack trace and leaves the image null with a size of 0 by
 * 0. dispose only notifies the owning AppHost through imageChanged.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Wraps an lcdui Image. Only the width-and-height constructor creates a Renderer, so getOwner
 * returns null for decoded or RGB images.
 */
class ImageHolder implements Bitmap {
    private AppHost app;
    private Image image;
    private int width,height;
    private Renderer surface;

    public ImageHolder(AppHost app,int w,int h) {
        this.app = app;
        width = w;
        height = h;
        // createImage(width,height) makes a mutable image, which is what lets getGraphics on the
        // next line hand the Renderer a drawing target.
        image = Image.createImage(width,height);
        surface = new Renderer(app);
        surface.setTarget(image.getGraphics(),width,height);
    }

    public ImageHolder(AppHost app,byte[] buff) {
        this.app = app;
        try {
            image = Image.createImage(buff,0,buff.length);
        }
        catch (Throwable e) {
            // If decoding fails, image stays null and width and height stay 0, so callers must
            // check getImage.
            e.printStackTrace();
            image = null;
            return;
        }
        width = image.getWidth();
        height = image.getHeight();
    }

    public ImageHolder(AppHost app,byte[] buff,int pos,int len) {
        this.app = app;
        try {
            // Decodes len bytes starting at pos; for example, pos 10 and len 200 reads buff[10]
            // through buff[209].
            image = Image.createImage(buff,pos,len);
        }
        catch (Throwable e) {
            e.printStackTrace();
            image = null;
            return;
        }
        width = image.getWidth();
        height = image.getHeight();
    }

    public ImageHolder(AppHost app,int[] rgb,int w,int h) {
        this.app = app;
        try {
            // Passing true keeps each pixel's alpha byte; rgb is read as w times h ARGB values.
            image = Image.createRGBImage(rgb,w,h,true);
        }
        catch (Throwable e) {
            e.printStackTrace();
            image = null;
            return;
        }
        width = image.getWidth();
        height = image.getHeight();
    }

    public int getWidth() {return width;}

    public int getHeight() {return height;}

    public Surface getOwner() {return surface;}

    public void dispose() {
        if (app!=null) {
            // With a null app, dispose does nothing; otherwise it only notifies the host, and the
            // image field keeps its value.
            app.imageChanged(this);
        }
    }

    public Object getImage() {return image;}
}
