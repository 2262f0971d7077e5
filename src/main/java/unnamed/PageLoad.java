package unnamed;

import java.io.IOException;

/**
 * Loads a page.
 */
public class PageLoad extends ScriptCommand {
	
	@Override
	public String getName() {
		return "page_load";
	}

	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
		tl.add(ValueType.ofReal("page_name"));
		tl.add(ValueType.ofString("url"));
		tl.add(ValueType.ofReal("app_name"));
		tl.setIndexOne();
		return tl;
	}
	
	@Override
	public Variant execute(ScriptRunner runner) throws IOException {
		String pageName = getStringArg(runner, 0);
		String url = getStringArgOr(runner, 1, null);
		String appName = getStringArgOr(runner, 2, runner.getAppName());

        if (runner.isStopped())
            return Variant.EMPTY;

		// try to load the page
		Page page = runner.getSession().loadPage(runner, pageName, appName);

		if (page != null)
            // return the loaded page
            return new Variant(new PageProperties(page));

        // request the page from the server, name/value pairs start at parameter 3, after app_name
        VariantList params = getParams();
        if (url != null) {
            // Pairs are read from index 3 on: 7 parameters give (7 - 3) / 2 = 2 pairs, and an
            // unpaired last parameter is dropped.
            String[] key = new String[(params.size() - 3) / 2];
            String[] value = new String[key.length];

            for (int i = 3, n = 0; n < key.length; n++) {
                key[n] = params.get(i++).asString(runner);
                value[n] = params.get(i++).asString(runner);
            }

            runner.getSession().sendRequest(runner, url, key, value);
        }

        // The request path returns EMPTY too, as does a failed load with no url.
        return Variant.EMPTY;
	}
}
