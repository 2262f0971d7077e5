/*
 * Checks that an app's cookie tables survive a restart, where a restart is a fresh KeyValueStore
 * for app "app" over the same record store. Setup wipes every record store, then builds the host,
 * the canvas, a minimal page and a ScriptRunner on that page. Each test writes through the page's
 * cookie store and reads back through restarted(). Records are also read and overwritten directly
 * through Storage: "a_app" holds the list of tables and "a_app_<table>" holds each table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * An app's tables (KeyValueStore, the cookie store a page gets through AppCanvas.openStore) kept in
 * MicroEmulator's record store through the host's RecordStoreHelper.
 */
public class CookieStoreTest {

    AppCanvas app;
    Storage store;
    Page page;
    ScriptRunner runner;

    @Before
    public void start() throws Exception {
        Phone.setUp();
        // listRecordStores gives null when no store exists, hence the empty array; wiping every
        // store keeps tables from an earlier test out of this one.
        for (String name : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()) {
            RecordStore.deleteRecordStore(name);
        }
        AppHost host = new AppHost(new AppMidlet());
        app = new AppCanvas(host);
        store = host.getStore();
        // The smallest page of app "app": no resources, texts, variables, scripts,
        // containers (nor their order) or forms.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The fields follow the order Page.readFrom reads them. The app name "app" matches the one
        // restarted() opens, so both stores see the same tables.
        out.writeShort(Page.FORMAT_VERSION);
        out.writeUTF("app");
        out.writeUTF("home");
        out.writeInt(0);
        out.writeInt(0);
        out.writeUTF("");
        out.writeUTF("");
        out.writeBoolean(false);
        for (int i = 0; i < 5; i++) {
            out.writeShort(0);
        }
        out.writeByte(0);
        out.writeShort(0);
        page = new Page((UiController) app.getSerializer().getEngine(), app.getSerializer());
        page.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // Only the page and an empty Script are given; the store calls below use the runner only
        // as their context.
        runner = new ScriptRunner(null, null, page, null, null, null, new Script(app.getSerializer()), null, null);
    }

    /** The tables as the next start of the MIDlet finds them. */
    KeyValueStore restarted() {
        return new KeyValueStore(app, "app");
    }

    static String list(VariantList list) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            // Joins the items' strings with commas: tables user and game give "user,game", and an
            // empty list gives "".
            text.append(i == 0 ? "" : ",").append(list.get(i).asString(null));
        }
        return text.toString();
    }

    @Test
    public void tablesComeBackAfterARestartPlainAndCompressed() throws IOException {
        KeyValueStore cookies = page.getCookieStore();
        cookies.putValue(runner, "user", "name", "ann");
        cookies.putValue(runner, "user", "lang", "de");
        assertEquals("ann", restarted().getValue(runner, "user", "name"));
        assertEquals("de", restarted().getValue(runner, "user", "lang"));
        // listKeys lists table names, not keys: both puts went into table user, so the list is
        // just "user".
        assertEquals("user", list(restarted().listKeys(runner)));

        // A table record whose header flag says compressed: raw length, zlib length, zlib bytes.
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DataOutputStream table = new DataOutputStream(raw);
        table.writeShort(1);
        table.writeUTF("score");
        table.writeUTF("12345");
        DeflateWriter writer = new DeflateWriter();
        writer.getOutput().write(raw.toByteArray());
        byte[] zipped = writer.finish();
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(record);
        out.writeInt(1);
        out.writeInt(raw.size());
        out.writeInt(zipped.length);
        out.write(zipped);
        // The put first adds table game to the a_app list. The direct store call then replaces
        // that table's record with the compressed one, which a restart must inflate to read
        // "12345".
        cookies.putValue(runner, "game", "score", "0");
        store.store("a_app_game", record.toByteArray());
        assertEquals("12345", restarted().getValue(runner, "game", "score"));
        // Replacing game's record leaves table user readable.
        assertEquals("ann", restarted().getValue(runner, "user", "name"));
    }

    @Test
    public void aClearedOrEmptiedTableIsGoneAfterARestart() {
        KeyValueStore cookies = page.getCookieStore();
        cookies.putValue(runner, "a", "k", "v");
        cookies.putValue(runner, "b", "k", "v");
        cookies.putValue(runner, "c", "k", "v");
        cookies.clearTable(runner, "a");
        // Setting b's only key to "" empties that table, which then drops out of the list just as
        // the cleared table a does.
        cookies.putValue(runner, "b", "k", "");
        assertEquals("c", list(cookies.listKeys(runner)));
        KeyValueStore again = restarted();
        assertEquals("c", list(again.listKeys(runner)));
        // A missing table reads as "", not null, and the records of both removed tables are
        // deleted rather than kept empty.
        assertEquals("", again.getValue(runner, "a", "k"));
        assertNull(store.load("a_app_a"));
        assertNull(store.load("a_app_b"));
    }

    @Test
    public void unreadableRecordsAreDroppedAndOtherAppsSeeNothing() throws IOException {
        KeyValueStore cookies = page.getCookieStore();
        cookies.putValue(runner, "t", "k", "v");
        // Bytes that can't be read are stored over table t's record: reading gives "" and deletes
        // the record.
        store.store("a_app_t", new byte[] {0, 0, 0, 1, 0});
        assertEquals("", restarted().getValue(runner, "t", "k"));
        assertNull(store.load("a_app_t"));
        // An unreadable a_app list leaves no tables and is deleted as well.
        store.store("a_app", new byte[] {0, 5, 0});
        assertEquals("", list(restarted().listKeys(runner)));
        assertNull(store.load("a_app"));

        // A runner of another app reads "" and writes nothing.
        KeyValueStore other = new KeyValueStore(app, "other");
        other.putValue(runner, "t", "k", "v");
        assertEquals("", other.getValue(runner, "t", "k"));
        assertNull(store.load("a_other"));
    }
}
