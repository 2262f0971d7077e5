/*
 * A "return" command with one optional "result" argument: execute resolves that argument, or EMPTY
 * when none was given, copies it into the runner's result and then tells the runner to return.
 */
package unnamed;

import java.io.IOException;

public class ReturnCommand extends ScriptCommand
{
    @Override
	public String getName()
    {
        return "return";
    }
    
    @Override
	public TypeList getArgSpec()
    {
    	TypeList ret = new TypeList();
    	ret.add(ValueType.ofName("result"));
    	return ret;
    }

	@Override
	public Variant execute(ScriptRunner ctx)  throws IOException, InterruptedException
	{
		Variant ret = getParams().size()>0?getParams().get(0):Variant.EMPTY;
		ctx.getResult().assign(ret.resolve(ctx));
		ctx.returnResult();
		return ret;
	}
}
