/*
 * Splits and replaces text by hand with Vector and StringBuffer.
 */
package unnamed;

import java.util.Vector;

public class StringUtil {
    /**
     * Trims the whole text and each part; "a, b," gives "a", "b" and "", a blank text gives one
     * empty part, and null gives null.
     */
    public static String[] split(String text, char separator) {
        if (text == null) {
            return null;
        } else {
            text = text.trim();
            Vector parts = new Vector();
            int start = 0;

            while(start < text.length()) {
                int index = text.indexOf(separator, start);
                if (index == -1) {
                    parts.addElement(text.substring(start).trim());
                    // Setting start to -1 keeps the trailing-separator check below from adding an
                    // empty part.
                    start = -1;
                    break;
                }

                parts.addElement(text.substring(start, index).trim());
                start = index + 1;
            }

            // A trailing separator yields a final empty part
            if (start == text.length()) {
                parts.addElement("");
            }

            String[] result = new String[parts.size()];

            for(int i = 0; i < result.length; ++i) {
                result[i] = (String)parts.elementAt(i);
            }

            return result;
        }
    }

    /**
     * Replaces non-overlapping matches from left to right, so replacing "aa" in "aaa" with "b"
     * yields "ba"; a null or empty source is returned unchanged.
     */
    public static String replaceAll(String source, String target, String replacement) {
        if (source != null && source.length() != 0) {
            StringBuffer buffer = new StringBuffer(source.length() + 1000);

            int start = 0;
            int index;
            for(int targetLength = target.length(); (index = source.indexOf(target, start)) != -1; buffer.append(replacement)) {
                buffer.append(source.substring(start, index));
                start = index + targetLength;
            }

            buffer.append(source.substring(start));
            return buffer.toString();
        } else {
            return source;
        }
    }
}
