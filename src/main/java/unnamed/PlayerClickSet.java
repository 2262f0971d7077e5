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
		CachedFile player = getPlayerArg(runner, 0, false, false);
		
		if (runner != null && runner.isStopped())
			return Variant.EMPTY;
		
		// Loads from the current page's handler source first, then hands player.data to the session
		// handler. EMPTY is always returned.
		if (player != null)
			player.load(runner.getCallback().getHandler().getCache());

        if (player != null)
            runner.getSession().getPlatform().setClickSound(player.data);

		return Variant.EMPTY;
	}
}
