/*
 * Saves the page in argument 0 through the session, under the name in argument 1 when it is given
 * and under the page's title otherwise. It returns ONE on success and EMPTY on failure.
 */
package unnamed;

/**
 * Saves the page.
 */
public class PageSave extends ScriptCommand {
	
	@Override
	public String getName() {
		return "page_save";
	}

	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
		tl.add(ValueType.ofText("page"));
		tl.add(ValueType.ofString("page_name"));
		tl.setIndexOne();
		return tl;
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		// get the page
		Page page = getPageArg(runner, 0, false, false);

        String pageName = getStringArgOr(runner, 1, null);

        // the page must belong to the running app
        if (!page.getName().equals(runner.getAppName()))
            return Variant.EMPTY;

        if (runner.isStopped())
            return Variant.EMPTY;

        if (runner.getSession().savePage(runner, page, (pageName != null) ? pageName : page.getTitle()))
            return Variant.ONE;
        else
            return Variant.EMPTY;
	}
}
