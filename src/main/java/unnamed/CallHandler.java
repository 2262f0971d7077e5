package unnamed;

/**
 * Resolves named calls and dispatches over an EntryList2, passing a Report and tag.
 */
public interface CallHandler {

	ResourceInfo invoke(String name, Report r, Object tag);

	void dispatch(EntryList2 lst, int indices[], int count, Report r, Object tag);

}
