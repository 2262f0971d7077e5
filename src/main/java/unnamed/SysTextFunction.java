/*
 * Implements sys_text: fetches a text by id, in an optional language, from the session. A missing
 * text gives Variant.EMPTY.
 */
package unnamed;

public class SysTextFunction extends ScriptCommand {
    public String getName() {return "sys_text";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofText("textId"));
        ret.add(ValueType.ofStr("lang"));
        return ret;
    }

    public Variant execute(ScriptRunner runner) {
        String id = getStringArg(runner,0);
        // An absent lang argument becomes null, and that null is passed to getText as the
        // language.
        String lang = getStringArgOr(runner,1,null);
        String ret = runner.getSession().getText(lang,id);
        return ret != null ? new Variant(ret) : Variant.EMPTY;
    }
}
