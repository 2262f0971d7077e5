package unnamed;

/**
 * Sets the sound to be accompanied with mouse clicks.
 */
public class PlayerClickSet extends ScriptCommand {
	
	@Override
	public String getName() {
		return "player_click_set";
	}
	
	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
		tl.add(ValueType.ofText("player"));
        tl.setIndexFive();
		return tl;
	}
	
	@Override
	public Variant execute(ScriptRunner runner) {
		CachedFile p = getPlayerArg(runner, 0, false, false);
		
		if (runner != null && runner.isStopped())
			return Variant.EMPTY;
		
		// Loads from the current page's handler source first, then hands p.data to the session
		// handler. EMPTY is always returned.
		if (p != null)
			p.load(runner.getCallback().getHandler().getTheme());

        if (p != null)
            runner.getSession().getScriptContext().setClickSound(p.data);

		return Variant.EMPTY;
	}
}
