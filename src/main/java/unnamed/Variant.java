/*
 * Script values pass through Variant in three ways. The constructors tag a value with its type.
 * The to/as methods convert on read: they recurse through nested Variants, evaluate VAR entries
 * and execute CMD entries. The set methods and assignFrom convert on write, passing the value on
 * to a VAR's Variable or to a CMD's result. read and write give a binary form of an optional name,
 * the flags byte, a null marker and a payload for the type, and ScriptSerializer encodes
 * variables, objects and commands.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import lombok.SneakyThrows;

/**
 * A tagged script value with an optional name. Bits 0-1 of flags hold the access level and bits
 * 2-4 hold the type. The shared EMPTY and ONE instances are left untouched by setType, assign,
 * assignFrom, clearValue and every set method.
 */
public class Variant
{
	/**
	 * Null means unnamed; write then stores only a false marker.
	 */
	private String name;
	// bits 0-1: access level, bits 2-4: value type
	private int flags;
	/**
	 * An Integer, Long, String, Variable, Operand, ScriptCommand or nested Variant, chosen by the
	 * type bits; null means unset whatever the type.
	 */
	private Object value;
	
	/**
	 * Shared unset untyped value; clearValue assigns it to a VAR's Variable to clear it.
	 */
	public final static Variant EMPTY = new Variant();
	public final static Variant ONE = new Variant(1);
	/**
	 * Indexed by the type bits shifted right by two, so TYPE_STRING (16) maps to index 4,
	 * "string".
	 */
	private static final String[] TYPE_NAMES={"variant", "int", "long", "real", "string", "var", "obj", "cmd"};
	public static final int TYPE_MASK = 0x1C;
	/**
	 * Type codes are multiples of four so they sit above the two access-level bits.
	 */
	public static final int TYPE_VARIANT = 0;
	public static final int TYPE_INT = 4;
	public static final int TYPE_LONG = 8;
	public static final int TYPE_REAL = 12;
	public static final int TYPE_STRING = 16;
	public static final int TYPE_VAR = 20;
	public static final int TYPE_OBJ = 24;
	public static final int TYPE_CMD = 28;

	public static final int PROT_MASK = 0x3;

	public Variant()
	{
		flags |= TYPE_VARIANT;
	}
	
	/**
	 * Booleans are stored as INT 1 or 0.
	 */
	public Variant(boolean value)
	{
		flags |= TYPE_INT;
		this.value = new Integer(value?1:0);
	}
	
	public Variant(int value)
	{
		flags |= TYPE_INT;
		this.value = new Integer(value);
	}
	
	public Variant(long value)
	{
		flags |= TYPE_LONG;
		this.value = new Long(value);
	}
	
	public Variant(String value)
	{
		flags |= TYPE_STRING;
		this.value = value;
	}
	
	public Variant(Variable value)
	{
		flags |= TYPE_VAR;
		this.value = value;
	}
	
	public Variant(Operand value)
	{
		flags |= TYPE_OBJ;
		this.value = value;
	}
	
	public Variant(ScriptCommand value)
	{
		flags |= TYPE_CMD;
		this.value = value;
	}
	
	public Variant(String name, int value)
	{
		this.name = name;
		flags |= TYPE_INT;
		this.value = new Integer(value);
	}
	
	public Variant(String name, String value)
	{
		this.name = name;
		flags |= TYPE_STRING;
		this.value = value;
	}
	
	public Variant(String name, Operand value)
	{
		this.name = name;
		flags |= TYPE_OBJ;
		this.value = value;
	}

	/**
	 * Only the type bits are copied, so the new instance has access level 0; the value object is
	 * shared, not cloned.
	 */
	public Variant(Variant other)
	{
		name = other.name;
		flags = other.getType();
		value = other.value;
	}
	
	public int getType()
	{
		return flags & TYPE_MASK;
	}
	
	public String getTypeName()
	{
		return TYPE_NAMES[getType()>>2];
	}
	
	/**
	 * Replaces only the type bits and keeps the access level; bits of newType outside TYPE_MASK
	 * are dropped.
	 */
	public void setType(int newType)
	{
		if (this==EMPTY || this==ONE) return;
		flags = (flags & (~TYPE_MASK)) | (newType & TYPE_MASK);
	}
	
	public int getLevel()
	{
		return flags & PROT_MASK;
	}
	
	/**
	 * A level-2 entry is visible to callers at level 2 or 3 but not 1.
	 */
	public boolean canAccess(int level)
	{
		return level >= getLevel();
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String s)
	{
		this.name = s;
	}
	
	/**
	 * Checks the held value, not the type, so a typed but unset Variant counts as null.
	 */
	public boolean isNull()
	{
		return value==null;
	}

	public boolean isInt()
	{
		return getType() == TYPE_INT;
	}
	
	public boolean isLong()
	{
		return getType() == TYPE_LONG;
	}
	
	public boolean isReal()
	{
		return getType() == TYPE_REAL;
	}
	
	public boolean isNumber()
	{
		return isInt() || isLong() || isReal();
	}
	
	public boolean isString()
	{
		return getType() == TYPE_STRING;
	}

	public boolean isVar()
	{
		return getType() == TYPE_VAR;
	}
	
	public boolean isObj()
	{
		return getType() == TYPE_OBJ;
	}
	
	public boolean isCmd()
	{
		return getType() == TYPE_CMD;
	}
	
	/**
	 * Takes the source's name, type and value reference without conversion but keeps this
	 * instance's access level; assignFrom instead converts into the current type.
	 */
	public void assign(Variant other)
	{
		if (this==EMPTY || this==ONE) return;
		name = other.name;
		setType(other.getType());
		value = other.value;
	}
	
	@SneakyThrows
	public int toInt(ScriptRunner ctx) {
		if (isNull()) return 0;
		switch (getType())
		{
		case TYPE_VARIANT: return ((Variant)value).toInt(ctx);
		case TYPE_INT: return ((Integer)value).intValue();
		case TYPE_LONG: return (int)((Long)value).longValue();
		case TYPE_STRING: 
			try{
				return Integer.parseInt((String)value);
			}
			catch(NumberFormatException e){
				ctx.logIfVisible("[variant.getInt] error convert string '"+value+"' to integer"); 
			}
			break;
		case TYPE_VAR:
			return ((Variable)value).evaluate(ctx).toInt(ctx);
		case TYPE_OBJ:
			ctx.logIfVisible("[variant.getInt] error convert obj to integer");
			break;
		case TYPE_CMD:
			return asCmd().execute(ctx).toInt(ctx);
		default: 
			break;
		}
		throw new Exception();
	}
	
	/**
	 * Works like toInt, but INT widens without loss and strings go through Long.parseLong, so
	 * "9000000000" converts where toInt would throw.
	 */
	@SneakyThrows
	public long toLong(ScriptRunner ctx) {
		if (isNull()) return 0;
		switch (getType())
		{
		case TYPE_VARIANT: return ((Variant)value).toLong(ctx);
		case TYPE_INT: return ((Integer)value).intValue();
		case TYPE_LONG: return ((Long)value).longValue();
		case TYPE_STRING: 
			try{
				return Long.parseLong((String)value);
			}
			catch(NumberFormatException e){
				ctx.logIfVisible("[variant.getLong] error convert string '"+value+"' to long"); 
			}
			break;
		case TYPE_VAR:
			return ((Variable)value).evaluate(ctx).toLong(ctx);
		case TYPE_OBJ:
			ctx.logIfVisible("[variant.getLong] error convert obj to long");
			break;
		case TYPE_CMD:
			return asCmd().execute(ctx).toLong(ctx);
		default: 
			break;
		}
		throw new Exception();
	}
	
	/**
	 * Unset gives "" rather than "null"; INT and LONG use their decimal text; OBJ and other types
	 * are logged and thrown as in toInt.
	 */
	@SneakyThrows
	public String asString(ScriptRunner ctx) {
		if (isNull()) return "";
		switch (getType())
		{
		case TYPE_VARIANT: return ((Variant)value).asString(ctx);
		case TYPE_INT: return value.toString();
		case TYPE_LONG: return value.toString();
		case TYPE_STRING: return (String)value;
		case TYPE_VAR:
			return ((Variable)value).evaluate(ctx).asString(ctx);
		case TYPE_OBJ:
			ctx.logIfVisible("[variant.getString] error convert obj to string");
			break;
		case TYPE_CMD:
			return ((ScriptCommand)value).execute(ctx).asString(ctx);
		default:
			break;
		}
		throw new Exception();
	}

	/**
	 * Every type other than untyped, VAR and CMD gives null without logging, and so does an unset
	 * value.
	 */
	public Variable asVar(ScriptRunner ctx) throws java.io.IOException, InterruptedException {
		if (isNull()) return null;
		switch (getType())
		{
		case TYPE_VARIANT: return ((Variant)value).asVar(ctx);
		case TYPE_VAR: return (Variable)value;
		case TYPE_CMD: return ((ScriptCommand)value).execute(ctx).asVar(ctx);
		default: return null;
		}
	}

	/**
	 * Unlike asVar, a VAR is resolved through its Variable before the Operand is taken, and a type
	 * with no path to an Operand is logged and thrown instead of returning null.
	 */
	@SneakyThrows
	public Operand asObj(ScriptRunner ctx) {
		if (isNull()) return null;
		switch (getType())
		{
		case TYPE_VARIANT: return ((Variant)value).asObj(ctx);
		case TYPE_OBJ: return (Operand)value;
		case TYPE_VAR: return ((Variable)value).resolve(ctx).asObj(ctx);
		case TYPE_CMD: return ((ScriptCommand)value).execute(ctx).asObj(ctx);
		default: 
			ctx.logIfVisible("[variant.getObj] error convert "+getTypeName()+" to obj");
			throw new Exception();
		}
	}
	
	/**
	 * Needs no runner and executes nothing: it returns the stored command, following nested
	 * Variants, or null for other types.
	 */
	public ScriptCommand asCmd()
	{
		switch (getType())
		{
		case TYPE_VARIANT: return ((Variant)value).asCmd();
		case TYPE_CMD: return (ScriptCommand)value;
		default: return null;
		}
	}
	
	/**
	 * VAR and OBJ are cleared at their target (EMPTY into the Variable, null into the Operand), so
	 * this Variant keeps its reference; other types drop their own value.
	 */
	public void clearValue(ScriptRunner ctx) throws java.io.IOException, InterruptedException
	{
		if (this==EMPTY || this==ONE) return;
		if (isNull()) return;
		switch (getType())
		{
		case TYPE_VAR:
			asVar(ctx).assign(ctx, EMPTY);
			break;
		case TYPE_OBJ:
			asObj(ctx).assignFrom(ctx, null);
			break;
		default:
			value = null;
			break;
		}
	}
	
	/**
	 * Converts v into the current type instead of changing the type: an INT stays INT, a STRING
	 * gets "42" for 42, and an untyped entry gets a nested INT Variant. VAR passes the value on to
	 * its Variable and CMD to the Variant the command returns; OBJ and REAL are only logged.
	 */
	public void setInt(ScriptRunner ctx, int v) throws java.io.IOException, InterruptedException
	{
		if (this==EMPTY || this==ONE) return;
		switch (getType())
		{
		case TYPE_VARIANT: value = new Variant(v); break;
		case TYPE_INT: value = new Integer(v); break;
		case TYPE_LONG: value = new Long(v); break;
		case TYPE_STRING: value = ""+v; break;
		case TYPE_VAR: asVar(ctx).assign(ctx, new Variant(v)); break;
		case TYPE_CMD: asCmd().execute(ctx).setInt(ctx, v); break;
		default: ctx.logIfVisible("[variant.setInt] unsuported target type : "+getType());
		}
	}	

	/**
	 * An INT target keeps only the low 32 bits, so 4294967297L is stored as 1.
	 */
	public void setLong(ScriptRunner ctx, long v) throws java.io.IOException, InterruptedException
	{
		if (this==EMPTY || this==ONE) return;
		switch (getType())
		{
		case TYPE_VARIANT: value = new Variant(v); break;
		case TYPE_INT: value = new Integer((int)v); break;
		case TYPE_LONG: value = new Long(v); break;
		case TYPE_STRING: value = ""+v; break;
		case TYPE_VAR: asVar(ctx).assign(ctx, new Variant(v)); break;
		case TYPE_CMD: asCmd().execute(ctx).setLong(ctx, v); break;
		default: ctx.logIfVisible("[variant.setLong] unsuported target type : "+getType());
		}
	}	
	
	/**
	 * On a parse failure for an INT or LONG target, the old value is kept and the error is logged.
	 */
	public void setString(ScriptRunner ctx, String text) throws java.io.IOException, InterruptedException
	{
		if (this==EMPTY || this==ONE) return;
		switch (getType())
		{
		case TYPE_VARIANT: value = new Variant(text); break;
		case TYPE_INT:
			try{
				value = new Integer(Integer.parseInt(text));
			}
			catch(NumberFormatException e){
				ctx.logIfVisible("[variant.setString] error convert string '"+text+"' to integer"); 
			}
			break;
		case TYPE_LONG: 
			try{
				value = new Long(Long.parseLong(text));
			}
			catch(NumberFormatException e){
				ctx.logIfVisible("[variant.setString] error convert string '"+text+"' to long"); 
			}
			break;
		case TYPE_STRING: value = text; break;
		case TYPE_VAR: asVar(ctx).assign(ctx, new Variant(text)); break;
		case TYPE_CMD: asCmd().execute(ctx).setString(ctx, text); break;
		default: ctx.logIfVisible("[variant.setString] unsuported target type : "+getType());
		}
	}	
	
	/**
	 * A VAR target has its reference replaced rather than passing the value on as setInt does.
	 */
	public void setVar(ScriptRunner ctx, Variable op) throws java.io.IOException, InterruptedException
	{
		if (this==EMPTY || this==ONE) return;
		switch (getType())
		{
		case TYPE_VARIANT: value = new Variant(op); break;
		case TYPE_VAR: value = op; break;
		case TYPE_CMD: asCmd().execute(ctx).setVar(ctx, op); break;
		default: ctx.logIfVisible("[variant.setVar] unsuported target type : "+getType());
		}
	}	
	
	/**
	 * A VAR target passes a new OBJ Variant on to its Variable, while an OBJ target just swaps its
	 * Operand reference.
	 */
	public void setObj(ScriptRunner ctx, Operand op) throws java.io.IOException, InterruptedException
	{
		if (this==EMPTY || this==ONE) return;
		switch (getType())
		{
		case TYPE_VAR: asVar(ctx).assign(ctx, new Variant(op)); break;
		case TYPE_VARIANT: value = new Variant(op); break;
		case TYPE_OBJ: value = op; break;
		case TYPE_CMD: asCmd().execute(ctx).setObj(ctx, op); break;
		default: ctx.logIfVisible("[variant.setObj] unsuported target type : "+getType());
		}
	}
	
	/**
	 * Runs no command: untyped entries get a nested CMD Variant, and CMD entries swap their
	 * command.
	 */
	public void setCmd(ScriptRunner ctx, ScriptCommand op) {
		if (this==EMPTY || this==ONE) return;
		switch (getType())
		{
		case TYPE_VARIANT: value = new Variant(op); break;
		case TYPE_CMD: value = op; break;
		default: ctx.logIfVisible("[variant.setCmd] unsuported target type : "+getType());
		}
	}
	
	public void read(DataInputStream ds, ScriptSerializer codec, int version) throws java.io.IOException
	{
		// Reset first so that no earlier contents survive when the stream omits the name or value.
		name = null;
		setType(TYPE_VARIANT);
		value = null;
	    if (ds.readBoolean())
	    	name = ds.readUTF();
	    // The whole flags byte is restored, access level as well as type.
	    flags = ds.readUnsignedByte();
	    // A true marker means the value was null when written, so value stays null.
	    if (ds.readBoolean()==false)
	    {
	    	switch (getType())
		    {
		    case TYPE_INT: value = new Integer(ds.readInt()); break;
		    case TYPE_LONG: value = new Long(ds.readLong()); break;
		    case TYPE_STRING: value = ds.readUTF(); break;
		    case TYPE_VAR: value = codec.readVariable(ds, version); break;
		    case TYPE_OBJ: value = codec.readObject(ds, version); break;
		    case TYPE_CMD: value = codec.readCommand(ds, version); break;
		    // An untyped entry holds the Variant a set method stored in it, written whole.
		    case TYPE_VARIANT: value = new Variant(); ((Variant)value).read(ds, codec, version); break;
		    // A REAL entry with a payload cannot be decoded.
		    default: throw new java.io.IOException("error variant type. load variant. type="+getType());
		    }
	    }
	}
	
	public void write(DataOutputStream ds, ScriptSerializer codec) throws java.io.IOException
	{
		if (name==null)
			ds.writeBoolean(false);
		else
		{
		    ds.writeBoolean(true);
	        ds.writeUTF(name);
		}
		// The full flags byte is written so the access level survives a write and read.
		ds.writeByte(flags);
	    if (isNull())
	    	ds.writeBoolean(true);
	    else
	    {
	    	ds.writeBoolean(false);
	    	switch (getType())
		    {
		    case TYPE_INT: ds.writeInt(((Integer)value).intValue()); break;
		    case TYPE_LONG: ds.writeLong(((Long)value).longValue()); break;
		    case TYPE_STRING: ds.writeUTF((String)value); break;
		    case TYPE_VAR: codec.writeVariable(ds, (Variable)value); break;
		    case TYPE_OBJ: codec.writeObject(ds, (Operand)value); break;
		    case TYPE_CMD: codec.writeCommand(ds, (ScriptCommand)value); break;
		    case TYPE_VARIANT: ((Variant)value).write(ds, codec); break;
		    default: throw new java.io.IOException("error variant type. save variant. type="+getType());
		    }
	    }
	}

	/**
	 * Follows indirections to a concrete value: a VAR goes through its Variable, an OBJ through
	 * its Operand, and a CMD is executed and its result resolved again. Scalars, untyped entries
	 * and unset entries return themselves.
	 */
	public Variant resolve(ScriptRunner ctx)  throws java.io.IOException, InterruptedException
	{
		if (isNull()) return this;
		switch (getType())
		{
		case TYPE_VAR: return ((Variable)value).resolve(ctx);
		case TYPE_OBJ: return ((Operand)value).toValue(ctx);
		case TYPE_CMD: return asCmd().execute(ctx).resolve(ctx);
		default: return this;
		}
	}
	
	/**
	 * Untyped, INT, LONG and STRING get a new instance, which shares the value object, so a
	 * script's declared variables start each run unset or at their initial value. All other types
	 * return this, so the result is shared state.
	 */
	public Variant copy()
	{
		switch (getType())
		{
		case TYPE_VARIANT:
		case TYPE_INT:
		case TYPE_LONG:
		case TYPE_STRING:
			return new Variant(this);
		default:
			return this;
		}
	}
	
	/**
	 * Builds a debug string inside enterSilent/exitSilent, which finally pairs even when a step
	 * throws. For example, a LONG 5 named n gives "[n]5L", a STRING shows its text in double
	 * quotes, and an unset entry gives "null".
	 */
	public String describe(ScriptRunner ctx)
	{
		try
		{
			ctx.enterSilent();
			StringBuffer ret = new StringBuffer();
			if (name!=null && name.length()>0)
			{
				ret.append('[');
				ret.append(name);
				ret.append(']');
			}
			if (isNull())
				ret.append("null");
			else
			{
				switch (getType())
			    {
			    case TYPE_INT: ret.append(value.toString()); break;
			    case TYPE_LONG: ret.append(value.toString()); ret.append('L'); break;
			    case TYPE_STRING: ret.append('"'); ret.append(value.toString()); ret.append('"'); break;
			    case TYPE_VAR: 
			    	ret.append(((Variable)value).describe(ctx));
			    	// A VAR adds a colon and the description of its evaluated value; if evaluation
			    	// fails, the stack trace is printed and the text ends at the colon.
			    	if (ctx!=null)
			    	{
			    		ret.append(":");
			    		try {
			    			ret.append(((Variable)value).evaluate(ctx).describe(ctx));
			    		}
			    		catch (Throwable e) { 
			    			e.printStackTrace(); 
			    		}
			    	}
			    	break;
			    case TYPE_OBJ: ret.append(((Operand)value).describe()); break;
			    case TYPE_CMD: ret.append(asCmd().describe(ctx)); break;
			    default: ret.append("undefined");
			    }
			}
			return ret.toString();
		}
		finally
		{
			ctx.exitSilent();
		}
	}
	
	/**
	 * Decides without running anything: true for LONG, for any VAR since its content is known only
	 * at run time, and for a CMD that reports it returns a long.
	 */
	public boolean mayBeLong()
	{
		return isLong() || isVar() || (isCmd() && asCmd().returnsLong());
	}

	public boolean mayBeString()
	{
		return isString() || isVar() || (isCmd() && asCmd().returnsString());
	}
	
	public boolean mayBeObj()
	{
		return isObj() || isVar() || (isCmd() && asCmd().returnsObj());
	}

	public int getTypeCode()
	{
		return getType();
	}

	
	/**
	 * Unset counts as scalar whatever its type.
	 */
	public boolean isScalar()
	{
		if (isNull()) return true;
		switch (getType())
		{
		case TYPE_INT:
		case TYPE_LONG:
		case TYPE_REAL:
		case TYPE_STRING:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Converts the source into this Variant's current type. A null source drops the value, and an
	 * unset source goes through clearValue. For example, an INT target given STRING "12" resolves
	 * it, parses 12 and stays INT.
	 */
	public void assignFrom(ScriptRunner ctx, Variant other)  throws java.io.IOException, InterruptedException
	{
		if (this==EMPTY || this==ONE) return;
		if (other==null)
		{
			value = null;
			return;
		}
		if (other.isNull())
		{
			clearValue(ctx);
			return;
		}
		switch (getType())
		{
	    case TYPE_INT: setInt(ctx, other.resolve(ctx).toInt(ctx)); break;
	    case TYPE_LONG: setLong(ctx, other.resolve(ctx).toLong(ctx)); break;
	    case TYPE_STRING: setString(ctx, other.resolve(ctx).asString(ctx)); break;
	    case TYPE_VARIANT: 
	    	// an untyped target takes over the source's type and value
	    	setType(other.getType());
	    	// The value reference is shared with the source; name and access level stay this
	    	// instance's own.
	    	value = other.value; 
	    	break;
	    case TYPE_VAR: setVar(ctx, other.resolve(ctx).asVar(ctx)); break;
	    case TYPE_OBJ: setObj(ctx, other.resolve(ctx).asObj(ctx)); break;
	    case TYPE_CMD: setCmd(ctx, other.resolve(ctx).asCmd()); break;
		}
	}

	/**
	 * Compares this value's text with other.toString(), so a String "5" matches an INT 5; an unset
	 * value or a null argument is never equal.
	 */
	public boolean equals(Object other) {
		if ((value==null) || (other==null)) return false;
		return value.toString().equals(other.toString());
	}

	/**
	 * Raw payload, unconverted and unresolved; may be null.
	 */
	public Object getValue()
	{
		return value;
	}
}
