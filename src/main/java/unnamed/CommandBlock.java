/*
 * Groups a nested list of script commands under the name "{" and runs them in order through
 * ScriptSerializer.execute, returning EMPTY.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CommandBlock extends ScriptCommand
{
	private final Vector commands = new Vector();

	public CommandBlock()
	{
	}
	
	@Override
	public String getName() {
		return "{";
	}

	@Override
	public Variant execute(ScriptRunner ctx) {
		ScriptSerializer.execute(ctx, commands);
		return Variant.EMPTY;
	}
	
	@Override
	public void load(DataInputStream ds, ScriptSerializer codec, int version)
			throws IOException
	{
		// The base command data is read before the nested list, the same order save writes them
		// in.
		super.load(ds, codec, version);
		codec.readCommands(ds, commands, version);
	}

	@Override
	public void save(DataOutputStream ds, ScriptSerializer codec)
			throws IOException
	{
		super.save(ds, codec);
		codec.writeCommands(ds, commands);
	}
}
