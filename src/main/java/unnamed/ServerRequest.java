/*
 * Sends a request to the page url in argument 0, pairing each following two parameters as a name
 * and a value.
 */
package unnamed;

import java.io.IOException;

/**
 * Sends a page request to the server.
 */
public class ServerRequest extends ScriptCommand {
	
	@Override
	public String getName() {
		return "server_request";
	}

	@Override
	public TypeList getArgSpec() {
		TypeList tl = new TypeList();
		tl.add(ValueType.ofReal("page"));
		tl.add(ValueType.ofString("name1"));
		tl.add(ValueType.ofString("value1"));
		tl.add(ValueType.ofString("name2"));
		tl.add(ValueType.ofString("value3"));
		tl.setVariadic(true);
		return tl;
	}
	
	@Override
	public Variant execute(ScriptRunner scriptRunner) throws IOException {
		VariantList tl = getParams();
		String pageUrl = getStringArg(scriptRunner, 0);

        // Pairs start at index 1: 6 parameters give (6 - 1) / 2 = 2 pairs and an unpaired last
        // parameter is dropped. A lone url sends empty arrays.
        String[] key = new String[(tl.size() - 1) / 2];
        String[] value = new String[key.length];

        for (int i = 1, n = 0; n < key.length; n++) {
            key[n] = tl.get(i++).asString(scriptRunner);
            value[n] = tl.get(i++).asString(scriptRunner);
        }

        scriptRunner.getSession().sendRequest(scriptRunner, pageUrl, key, value);
        return Variant.EMPTY;
	}
}
