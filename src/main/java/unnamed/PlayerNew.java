/*
 * Creates a sound player for a script. The url is joined to the current page's caption, resolved
 * to a resource through the runner's engine and recorded in the page's extras list, then wrapped
 * in a CachedFile inside PlayerProperties. An empty url or a missing engine returns EMPTY.
 */
package unnamed;

/**
 * Creates a new player.
 */
public class PlayerNew extends BaseScriptCommand {
	
	@Override
	public String getName() {
		return "player_new";
	}
	
	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
		tl.add(ValueType.ofReal("url"));
		tl.add(ValueType.ofBool("cache"));
        tl.setIndexFive();
		return tl;
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		String url = getStringArg(runner, 0);
		// The optional cache argument defaults to 0, so leaving it out means no caching.
		boolean shouldCache = getIntArgOr(runner, 1, 0) != 0;
		
		if (runner != null && !runner.canRun())
            return Variant.EMPTY;
		
		CallHandler callHandler = runner.getEngine();

        if (callHandler == null || url.length() == 0)
        	return Variant.EMPTY;

        // get the page
        Page page = runner.getCallback();
        String path = DataUtils.joinPath(page.getCaption(), url);
        Report report = runner.getLogger();

       	ResourceInfo info = null;
        // Inside this block the flags given to getOrAdd come to 0xA0 when caching is requested and
        // 0x80 when it is not.
        if (callHandler != null) {
            // get resource info for loading the data
            info = callHandler.resolveResource(path, report, null);
            
            // get extra list
            EntryList2 extras = page.getExtras();
            // alter the entry
            if (extras != null)
            	extras.getOrAdd(
                    info.getValue(),
                    info.getVersion(),
                    0,
                    0,
                    (shouldCache ? 0x20 : 0x00)|0x80);
        }
        // return the sound player
        return new Variant(new PlayerProperties(new CachedFile(info.getValue(), info.getVersion(), shouldCache)));
	}
}
