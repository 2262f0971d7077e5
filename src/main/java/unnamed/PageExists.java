/*
 * Asks the session whether a named page exists and maps the answer to ONE or EMPTY. When argument
 * 1 is absent, the runner's app name is used in its place.
 */
package unnamed;

/**
 * Checks if the page exists.
 */
public class PageExists extends ScriptCommand {
	
	@Override
	public String getName() {
		return "page_exists";
	}

	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
		tl.add(ValueType.ofReal("page_name"));
		tl.add(ValueType.ofReal("app_name"));
		tl.setIndexOne();
		return tl;
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		String pageName = getStringArg(runner, 0);
		String appName = getStringArgOr(runner, 1, runner.getAppName());

        if (runner.isStopped())
            return Variant.EMPTY;

        if (runner.getSession().pageExists(runner, pageName, appName))
            return Variant.ONE;
        else
            return Variant.EMPTY;
	}
}
