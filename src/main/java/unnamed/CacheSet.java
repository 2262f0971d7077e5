/*
 * Holds three final Rect instances, created once per CacheSet, for callers to reuse.
 */
package unnamed;

public class CacheSet {
	
	public final Rect pageCacheA = new Rect();
	public final Rect pageCacheB = new Rect();
	public final Rect pageCacheC = new Rect();
	
	public CacheSet() {
	}
	
}
