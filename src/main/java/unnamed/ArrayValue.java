/*
 * Exposes a VariantList to scripts as the array type with five indexed members: size, first, last,
 * copy and push. Reads go through getMember and writes through setMember, both keyed by the index
 * that findIndex returns. Any Throwable inside either is swallowed, leaving Variant.EMPTY or no
 * change. The list is serialized as an int count followed by each element's own encoding, and
 * readFrom rebuilds it in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ArrayValue implements Operand {
    public static String[] NAMES = new String[]{"size","first","last","copy","push"};
    /**
     * setMember accepts an index only when bit 0x80 is set in its byte here, which holds for size,
     * first, last and push but not copy.
     */
    public static byte[] FLAGS = new byte[]{(byte)0x84,(byte)0x80,(byte)0x80,(byte)0x18,(byte)0x80};

    VariantList items;

    public ArrayValue() {
        items = new VariantList();
    }

    public ArrayValue(VariantList items) {
        // A null list is replaced by an empty one, so neither constructor leaves items null.
        if (items!=null) {this.items = items;}
        else {this.items = new VariantList();}
    }

    public String describe() {
        return "array("+Integer.toHexString(items.hashCode()) + ") "+items;
    }

    public String getTypeName(ScriptRunner runner) {
        return "array";
    }

    public int findIndex(ScriptRunner runner,String name,int exist) {
        if (DataUtils.inRange(exist,NAMES.length) && NAMES[exist].equals(name)) {
            return exist;
        }
        return DataUtils.indexOfString(name,NAMES);
    }

    public boolean isReadable(ScriptRunner runner,int index) {
        if (DataUtils.inRange(index,NAMES.length)) {
            return (FLAGS[index]&0x80)!=0;
        }
        return false;
    }

    public Variant getMember(ScriptRunner runner,int index) {
        if (items==null) {
            runner.getLogger().addWarning("null array");
            return Variant.EMPTY;
        }
        try {
            int s = items.size();
            switch (index) {
                // On an empty list, first and last break out to Variant.EMPTY; push (index 4) has
                // no read case and also yields Variant.EMPTY.
                case 0:
                    return new Variant(items.size());
                case 1:
                    if (s>0) return items.get(0);
                    break;
                case 2:
                    if (s>0) return items.get(s-1);
                    break;
                case 3:
                    // Each read of copy builds a new ArrayValue around the list returned by
                    // items.copy().
                    return new Variant(new ArrayValue(items.copy()));
            }
        }
        catch (Throwable e) {
        }
        return Variant.EMPTY;
    }

    public void setMember(ScriptRunner runner,int index,Variant v) {
        if (items==null) {
            runner.getLogger().addWarning("null array");
            return;
        }
        if (!isReadable(runner,index)) {
            return;
        }
        try {
            int s = items.size();
            switch (index) {
                case 0:
                    // Writing size resizes the list to the value's toInt result; for example,
                    // assigning 3 to a five-element array calls resize(3).
                    items.resize(v.toInt(runner));
                    break;
                case 1:
                    // first and last assign into the existing element through its assignFrom and
                    // do nothing on an empty list.
                    if (s>0) items.get(0).assignFrom(runner,v);
                    break;
                case 2:
                    if (s>0) items.get(s-1).assignFrom(runner,v);
                    break;
                case 4:
                    // Writing push appends the written value, so setting push on a list of size 2
                    // makes size 3.
                    items.add(v);
                    break;
            }
        }
        catch (Throwable e) {
        }
    }

    public void readFrom(DataInputStream st, ScriptSerializer ser, int v) throws IOException {
        // Clearing first makes reading replace the contents rather than append to them; each
        // element is read with the given version.
        items.clear();
        int sz = st.readInt();
        for (int i=0;i<sz;++i) {
            Variant t = new Variant();
            t.read(st, ser, v);
            items.add(t);
        }
    }

    public void writeTo(DataOutputStream st, ScriptSerializer ser) throws IOException {
        int sz = items.size();
        st.writeInt(sz);
        for (int i=0;i<sz;++i) {
            items.get(i).write(st, ser);
        }
    }

    public Object unwrap() {
        return this;
    }

    public void assignFrom(ScriptRunner runner,Operand op) throws IOException, InterruptedException {
        if (op.unwrap() instanceof ArrayValue) {
            // Takes the list that resolveFrom builds from the other array's items; an operand that
            // does not unwrap to an ArrayValue leaves this one unchanged.
            items = ((ArrayValue)op.unwrap()).items.resolveFrom(runner, 0);
        }
    }

    public Object getTarget(ScriptRunner runner) {
        // The field itself is returned, so changes made through it change this array.
        return items;
    }

    public Variant toValue(ScriptRunner runner) {
        return new Variant(this);
    }
}
