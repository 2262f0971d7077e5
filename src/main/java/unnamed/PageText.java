package unnamed;

/**
 * Rich text split into its header and body. The header, when present, is '\ue300', two chars of
 * payload length and the payload (a RecordTable, see RecordTable.toEncodedString); body chars
 * from '\ue400' on mark inline images, one per header row. The string operations act on the body
 * and keep the header in front.
 */
public class PageText {
    private final String headerText;
    private final String body;
    private RecordTable header;

    /**
     * Null text gives a null body. A header that does not parse is kept as text with a null table.
     */
    public PageText(String text) {
        int end = 0;
        if (text != null && text.length() >= 3 && text.charAt(0) == '\ue300') {
            int length = DataUtils.readBigEndianInt(DataUtils.stringToBytes(text.substring(1, 3)), 0);
            end = Math.min(text.length(), 3 + length / 2);
            try {
                this.header = RecordTable.parse(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.headerText = text == null ? "" : text.substring(0, end);
        this.body = text == null ? null : text.substring(end);
    }

    public RecordTable getHeader() {
        return this.header;
    }

    public String getHeaderText() {
        return this.headerText;
    }

    public String getBody() {
        return this.body;
    }

    public int length() {
        return this.body == null ? 0 : this.body.length();
    }

    /**
     * The first n body chars; n past the end takes the whole body.
     */
    public String head(int n) {
        return this.slice(0, n);
    }

    /**
     * The last n body chars.
     */
    public String tail(int n) {
        return this.slice(this.length() - n, n);
    }

    /**
     * count body chars from start, both clipped to the body.
     */
    public String slice(int start, int count) {
        int len = this.length();
        int from = Math.max(0, Math.min(start, len));
        int to = (int) Math.max(from, Math.min(len, (long) start + count));
        return this.headerText + (this.body == null ? "" : this.body.substring(from, to));
    }

    public String trimmed() {
        return this.headerText + (this.body == null ? "" : this.body.trim());
    }
}
