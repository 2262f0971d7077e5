/*
 * Implements input: opens the session's text input editor with a default value, a value type, a
 * character limit, four captions and an optional menu caption and menu form, then returns the
 * entered text as a string Variant.
 */
package unnamed;

public class InputAction extends ScriptCommand {
    public String getName() {
        return "input";
    }

    public TypeList getArgSpec() {
        // The seven required arguments come first and the two optional text ones after them, and
        // this is the index order the reads in execute rely on.
        TypeList params = new TypeList();
        params.add(ValueType.ofReal("value"));
        params.add(ValueType.ofReal("value_type"));
        params.add(ValueType.ofReal("max_char_count"));

        params.add(ValueType.ofReal("caption_name"));
        params.add(ValueType.ofReal("caption_info"));
        params.add(ValueType.ofReal("caption_ok"));
        params.add(ValueType.ofReal("caption_cancel"));

        params.add(ValueType.ofOptText("caption_memu"));
        params.add(ValueType.ofOptText("memu_form_id"));
        params.setIndexFour();
        return params;
    }

    public int getKind() {
        return Variant.TYPE_STRING;
    }

    public Variant execute(ScriptRunner ctx) {
        // All seven leading arguments are required reads, and only the menu caption and menu form
        // default to null when omitted.
        String defaultValue = getStringArg(ctx, 0);
        String valueType = getStringArg(ctx, 1);
        int maxChars = getIntArg(ctx, 2);
        String captionName = getStringArg(ctx, 3);
        String captionInfo = getStringArg(ctx, 4);
        String captionOk = getStringArg(ctx, 5);
        String captionCancel = getStringArg(ctx, 6);
        String captionMemu = getStringArgOr(ctx, 7, null);
        String memuFormid = getStringArgOr(ctx, 8, null);
        // Every argument is read before this check, so a stopped runner still evaluates them but
        // opens no editor.
        if(ctx != null && !ctx.canRun()) {
            return Variant.EMPTY;
        } else {
            SessionHandler handler = ctx.getSession();
            // openInput takes maxChars before valueType, the reverse of the spec order. The
            // editor text (getInputText) is returned only when openInput succeeds and the text is
            // non-null; otherwise EMPTY.
            if(handler.openInput(ctx, defaultValue, maxChars, valueType, captionName, captionInfo, captionOk, captionCancel, captionMemu, memuFormid)) {
                String text = handler.getInputText();
                if(text != null) {
                    return new Variant(text);
                }
            }
            return Variant.EMPTY;
        }
    }
}
