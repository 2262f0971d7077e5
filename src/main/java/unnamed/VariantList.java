/*
 * An ordered list of Variants addressed by index. Name lookups search from the end, so later
 * entries win, and value-text lookups search forward. read and write store a 16-bit count followed
 * by each Variant's own encoding. copy and resolveFrom build new lists: the first shares
 * non-scalar items, the second holds each item's resolved value.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class VariantList
{
	/**
	 * Holds Variants in insertion order; every accessor casts elements to Variant.
	 */
	private final Vector items = new Vector();
	
	public void clear()
	{
		items.removeAllElements();
	}
	
	public void removeAt(int index)
	{
		items.removeElementAt(index);
	}

	public int size()
	{
		return items.size();
	}
	
	public Variant get(int index)
	{
		try
		{
			return (Variant)items.elementAt(index);
		}
		catch (Throwable ex)
		{
			return (Variant)items.elementAt(index);
		}
	}

	public int indexOf(String name)
	{
		return indexOf(name, -1);
	}
	
	/**
	 * priorIndex is checked first as a cached hint, so a caller that kept the last hit skips the
	 * scan; -1 means no hint. With two entries named "x", the scan finds the later one.
	 */
	public int indexOf(String name, int priorIndex)
	{
		if (name==null) return -1;
		if (priorIndex!=-1 && get(priorIndex).getName().equals(name)) return priorIndex;
		for (int i=size()-1;  i>=0; i--)
		{
			final Variant item = get(i);
			if (item!=null && item.getName().equals(name)) return i;
		}
		return -1;
	}

	public int indexOfValue(String valueText)
	{
		return indexOfValue(valueText, 0);
	}
	
	/**
	 * Compares the raw value's toString without resolving, so INT 5 matches "5"; null items and
	 * unset values are skipped.
	 */
	public int indexOfValue(String valueText, int startIndex)
	{
		if (valueText==null) return -1;
		final int itemCount = size();
		for (int i=startIndex;  i<itemCount; i++)
		{
			final Variant item = get(i);
			if (item==null) continue;
			final Object value = item.getValue();
			if (value==null) continue;
			final String text = value.toString();
			if (text!=null && text.equals(valueText)) return i;
		}
		return -1;
	}

	public Variant getByName(String name)
	{
		int index = indexOf(name, -1);
		if (index==-1) return null;
		return get(index);
	}
	
	/**
	 * Entries above the caller's level are passed over, so an earlier accessible entry with the
	 * same name can be returned.
	 */
	public Variant getByNameAndLevel(String name, int level)
	{
		for (int i=size()-1;  i>=0; i--)
		{
			Variant item = get(i);
			if (item.canAccess(level) && item.getName().equals(name)) return item;
		}
		return null;
	}
	
	public int add(Variant value)
	{
		items.addElement(value);
		return size()-1;
	}

	/**
	 * The new entry gets an empty name rather than null; returns its index.
	 */
	public int addString(String value)
	{
		items.addElement(new Variant("", value));
		return size()-1;
	}
	
	public int addObj(Operand value)
	{
		items.addElement(new Variant("", value));
		return size()-1;
	}

	public void read(DataInputStream ds, ScriptSerializer codec, int version) throws IOException
	{
		items.removeAllElements();
	    // Read as unsigned, so the count ranges 0-65535.
	    int pc = ds.readUnsignedShort();
	    for (int i=0; i<pc; i++)
	    {
	    	Variant p = new Variant();
	    	p.read(ds, codec, version);
	    	add(p);
	    }
	}

	public void write(DataOutputStream ds, ScriptSerializer codec) throws IOException
	{
		int pc = size();
		ds.writeShort(pc);
		for (int i=0; i<pc; i++)
		{
			get(i).write(ds, codec);
		}
	}
	
	public VariantList copy()
	{
		VariantList ret = new VariantList();
		int pc = size();
		for (int i=0; i<pc; i++)
		{
			// Variant.copy duplicates only untyped and scalar items, and the others stay shared
			// with this list.
			Variant v = get(i).copy();
			ret.add(v);
		}
		return ret;
	}
	
	/**
	 * Formats as "(a, b)"; an item whose describe throws has its stack trace printed and its
	 * exception text shown in its place, and the rest of the list is still formatted.
	 */
	public String describe(ScriptRunner ctx)
	{
		try
		{
			ctx.enterSilent();
			StringBuffer ret = new StringBuffer();
			ret.append('(');
			int pc = size();
			for (int i=0; i<pc; i++)
			{
				if (i>=1)
				{
					ret.append(',');
					ret.append(' ');
				}
				try
				{
					ret.append(get(i).describe(ctx));
				}
				catch (Throwable e)
				{
					e.printStackTrace();
					ret.append(e.toString());
				}
			}
			ret.append(')');
			return ret.toString();
		}
		finally
		{
			ctx.exitSilent();
		}
	}

	public void set(int index, Variant newItem)
	{
		items.setElementAt(newItem, index);
	}
	
	/**
	 * On a name match, the existing Variant is overwritten in place through assign, keeping its
	 * identity and access level, so other holders of that instance see the new value.
	 */
	public void setOrAdd(Variant newItem)
	{
		int foundIdx = indexOf(newItem.getName());
		if (foundIdx==-1)
			add(newItem);
		else
			get(foundIdx).assign(newItem);
	}

	/**
	 * Returns LONG as soon as one item may hold a long or string, otherwise INT; for example (1,
	 * x) with x a VAR gives LONG.
	 */
	public int requiredType()
	{
		final int pc = size();
		for (int i=0; i<pc; i++)
		{
			final Variant item = get(i);
			if (item.mayBeLong() || item.mayBeString()) return Variant.TYPE_LONG;
		}
		return Variant.TYPE_INT;
	}

	/**
	 * resolveFrom(ctx, 1) on (c, a, b) yields the resolved a and b; already-concrete items are
	 * added as the same instances.
	 */
	public VariantList resolveFrom(ScriptRunner ctx, int leadIndexesToSkip) throws java.io.IOException, InterruptedException
	{
		final VariantList ret = new VariantList();
		final int pc = size();
		for (int i=leadIndexesToSkip; i<pc; i++)
		{
			ret.add(get(i).resolve(ctx));
		}
		return ret;
	}

	/**
	 * Negative sizes are ignored; shrinking drops items from the end and growing appends unset
	 * untyped Variants.
	 */
	public void resize(int newSize)
	{
		if (newSize<0) return;
		int curSize = items.size();
		if (newSize<curSize)
		{
			while (curSize>newSize)
			{
				curSize--;
				items.removeElementAt(curSize);
			}
		}
		else
		{
			while (curSize<newSize)
			{
				curSize++;
				items.addElement(new Variant());
			}
		}
	}
	
	/**
	 * Finds stringValue by value text and returns defaultValue if it is absent. In (a, b, c), the
	 * previous of "a" is "c" when cycled and "a" otherwise.
	 */
	public String previousValue(ScriptRunner ctx, String stringValue, boolean cycled, String defaultValue)
	{
		int index = indexOfValue(stringValue);
		if (index==-1) return defaultValue;
		int count = items.size();
		if (index==0)
		{
			if (cycled)
				return get(count-1).asString(ctx);
			else
				return stringValue;
		}
		else
			return get(index-1).asString(ctx);
	}

	/**
	 * At the last item it wraps to the first when cycled: next of "c" in (a, b, c) is "a", or "c"
	 * when not cycled.
	 */
	public String nextValue(ScriptRunner ctx, String stringValue, boolean cycled, String defaultValue)
	{
		int index = indexOfValue(stringValue);
		if (index==-1) return defaultValue;
		if (index>=items.size()-1)
		{
			if (cycled)
				return get(0).asString(ctx);
			else
				return stringValue;
		}
		else
			return get(index+1).asString(ctx);
	}
}
