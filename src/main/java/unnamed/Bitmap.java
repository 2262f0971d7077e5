package unnamed;

/**
 * An image: its size, the Surface drawing into it (null unless created blank), its native image,
 * and a dispose operation.
 */
public interface Bitmap {
    int getWidth();

    int getHeight();

    Surface getOwner();

    void dispose();

    Object getImage();
}
