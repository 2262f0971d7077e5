/*
 * Implements upload_image: passes the URL, maximum width and height, a crop flag and a quality
 * value to the session. Returns the session's int result as a Variant.
 */
package unnamed;

public class UploadImageFunction extends ScriptCommand {
    public String getName() {return "upload_image";}

    public TypeList getArgSpec() {
        TypeList ret = new TypeList();
        ret.add(ValueType.ofText("url"));
        ret.add(ValueType.ofInt("width_max"));
        ret.add(ValueType.ofInt("height_max"));
        ret.add(ValueType.ofFlag("crop"));
        ret.add(ValueType.ofFlag("quality"));
        ret.setIndexOne();
        return ret;
    }

    public int getKind() {return Variant.TYPE_INT;}

    public Variant execute(ScriptRunner runner) {
        String url = getStringArg(runner,0);
        int w = getIntArg(runner,1);
        int h = getIntArg(runner,2);
        // An absent crop argument counts as 0, meaning no crop, and an absent quality argument
        // counts as 80.
        boolean crop = getIntArgOr(runner,3,0)!=0;
        int quality = getIntArgOr(runner,4,80);
        int ret = runner.getSession().uploadImage(runner,url,w,h,crop,quality);
        return new Variant(ret);
    }
}
