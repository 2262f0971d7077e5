package unnamed;

/**
 * Resolves a page's resource urls: the ResourceInfo of a url's file, and file ids registered in an
 * EntryList2 with the given flags.
 */
public interface CallHandler {

	ResourceInfo resolveResource(String url, Report report, Object tag);

	void registerFiles(EntryList2 list, int[] ids, int flags, Report report, Object tag);

}
