/*
 * Script command file_create stores the content argument's bytes in the platform store under the
 * filename and returns Variant.ONE. Any Throwable along the way is printed, and Variant.EMPTY is
 * returned instead.
 */
package unnamed;

public class FileCreateFunction extends ScriptCommand {
	public String getName() {
		return "file_create";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.add(ValueType.ofReal("filename"));
		args.add(ValueType.ofReal("content"));
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		try {
			String filename = getStringArg(sr, 0);
			String content = getStringArg(sr, 1);
			// String.getBytes() with no argument encodes with the platform default charset.
			sr.getSession().getPlatform().getStore().store(filename, content.getBytes());
			return Variant.ONE;
		} catch (Throwable error) {
			error.printStackTrace();
		}
		return Variant.EMPTY;
	}
}
