/*
 * Script command sys_height returns the session's canvas height as a Variant and takes no
 * arguments.
 */
package unnamed;

public class SysHeightFunction extends ScriptCommand {
	public String getName() {
		return "sys_height";
	}

	public TypeList getArgSpec() {
		TypeList arg = new TypeList();
		arg.setIndexOne();
		return arg;
	}

	public Variant execute(ScriptRunner sr) {
		return new Variant(sr.getSession().getCanvasHeight());
	}
}
