/*
 * Script command file_exists returns Variant.ONE when the filename is in the platform store or the
 * resource loader opens it to something non-null, and Variant.EMPTY otherwise. The store is
 * checked first, so the loader is tried only on a miss.
 */
package unnamed;

public class FileExistsFunction extends ScriptCommand {
	public String getName() {
		return "file_exists";
	}

	public TypeList getArgSpec() {
		TypeList args = new TypeList();
		args.add(ValueType.ofReal("filename"));
		args.setIndexFour();
		return args;
	}

	public Variant execute(ScriptRunner sr) {
		String filename = getStringArg(sr, 0);
		Platform context = sr.getSession().getPlatform();
		if (context.getStore().contains(filename)) {
			return Variant.ONE;
		}
		if (context.getResourceLoader().open(filename) != null) {
			return Variant.ONE;
		}
		return Variant.EMPTY;
	}
}
