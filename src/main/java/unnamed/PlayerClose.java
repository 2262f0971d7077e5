/*
 * Unloads the player passed as argument 0 and returns EMPTY on every path. A null player or a
 * stopped runner leaves the player untouched.
 */
package unnamed;

/**
 * Closes the player.
 */
public class PlayerClose extends ScriptCommand {
	
	@Override
	public String getName() {
		return "player_close";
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
		
		if (player != null)
			player.unload();
		
		return Variant.EMPTY;
	}
}
