package unnamed;

/**
 * A decoded cache entry that can be drawn: a StaticImage, a SpriteSet or a FrameAnimation.
 * CacheEntryLoader.loadDrawable keeps it in the entry's callback, so the cache releases it through
 * Callback.run(); getResult() returns the object itself. The int argument selects an object of a
 * SpriteSet and is ignored by the others.
 */
public interface Drawable extends Callback {

	public abstract boolean isSolid(int index);

	public abstract int getXOffset(int index);

	public abstract int getYOffset(int index);

	public abstract int getWidth(int index);

	public abstract int getHeight(int index);

	public abstract int getTotalDuration(int index);

	public abstract void draw(Surface surface, int index, int time, int x, int y);

	public abstract Bitmap getImage();

	public abstract void reset(int index);

	/** True when draw needs an object index (a SpriteSet). */
	public abstract boolean supportsTiming();

}
