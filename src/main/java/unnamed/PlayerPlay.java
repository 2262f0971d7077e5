/*
 * Plays the player in argument 0: it is first loaded from the cache of the current page's handler
 * and then delivered. EMPTY is returned on every path.
 */
package unnamed;

/**
 * Plays a sound on the player. 
 */
public class PlayerPlay extends ScriptCommand {
	
	@Override
	public String getName() {
		return "player_play";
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
		
		if (player != null) {
			player.load(runner.getCallback().getHandler().getCache());
			player.deliver();
		}
		
		return Variant.EMPTY;
	}
}
