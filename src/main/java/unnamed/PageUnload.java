/*
 * Asks the session to unload the page named by the only argument. It returns ONE when the session
 * reports success, and EMPTY otherwise or when the runner can no longer run.
 */
package unnamed;

/**
 * Unloads the page.
 */
public class PageUnload extends ScriptCommand {
	
	@Override
	public String getName() {
		return "page_unload";
	}

	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
		tl.add(ValueType.ofReal("page_name"));
		return tl;
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		String name = getStringArg(runner, 0);

		if (runner != null && !runner.canRun())
            return Variant.EMPTY;

		if (runner.getSession().unloadPage(runner, name))
            return Variant.ONE;
        else
            return Variant.EMPTY;
	}
}
