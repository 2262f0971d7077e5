/*
 * Implements url_open: asks the session to open the URL argument, returning Variant.ONE on success
 * and Variant.EMPTY otherwise.
 */
package unnamed;

public class UrlOpenFunction extends ScriptCommand {
    public String getName() {return "url_open";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofText("url"));
        return ret;
    }

    public int getKind() {return Variant.TYPE_INT;}

    public Variant execute(ScriptRunner runner) {
        // The URL comes straight from the first declared parameter's asString.
        String url = getParams().get(0).asString(runner);
        boolean ret = runner.getSession().openUrl(runner,url);
        return ret ? Variant.ONE : Variant.EMPTY;
    }
}
