/*
 * Implements share_msg: collects a caption, a title, a message text and an optional MIME type,
 * then asks the session to share them. Returns Variant.ONE when the session reports success and
 * Variant.EMPTY otherwise.
 */
package unnamed;

public class ShareMsgFunction extends ScriptCommand {
    public String getName() {return "share_msg";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofText("caption"));
        ret.add(ValueType.ofText("msg_title"));
        ret.add(ValueType.ofText("msg_text"));
        ret.add(ValueType.ofStr("minme_type"));
        ret.setIndexOne();
        return ret;
    }

    public int getKind() {return Variant.TYPE_INT;}

    public Variant execute(ScriptRunner runner) {
        String caption = getStringArg(runner,0);
        String title = getStringArg(runner,1);
        String msg = getStringArg(runner,2);
        // getStringArgOr is given text/plain as the default for the fourth argument.
        String mimeType = getStringArgOr(runner,3,"text/plain");
        boolean ret = runner.getSession().shareMessage(runner,caption,title,msg,mimeType);
        return ret ? Variant.ONE : Variant.EMPTY;
    }
}
