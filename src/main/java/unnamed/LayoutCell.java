package unnamed;

/**
 * The track of an item (slider or progress): a marker drawn at startOffset between endOffset and
 * size, the lower and upper end. Scripts reach the same values as track_pos, track_pos_min,
 * track_pos_max, track_value_id (text), track_value_fmt (label), track_step (scale) and
 * track_value_sep (symbol). row and column are the marker's sprite indices, plain and expanded;
 * -1 means none.
 */
public class LayoutCell
{
	private int row = -1;
	private int column = -1;
	private long startOffset;
	private long endOffset;
	private long size;
	private String text;
	private String label;
	private long scale;
	private char symbol;
	private ViewNode owner;

	public int getRow()
	{
		return this.row;
	}

	public void setRow(int row)
	{
		this.row = row;
	}

	public int getColumn()
	{
		return this.column;
	}

	public void setColumn(int column)
	{
		this.column = column;
	}

	public long getStartOffset()
	{
		return this.startOffset;
	}

	public void setStartOffset(long startOffset)
	{
		this.startOffset = startOffset;
	}

	public long getEndOffset()
	{
		return this.endOffset;
	}

	public void setEndOffset(long endOffset)
	{
		this.endOffset = endOffset;
	}

	public long getSize()
	{
		return this.size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	/**
	 * The id of the item that shows the value; a new id drops the cached owner.
	 */
	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		this.text = text;
		this.owner = null;
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public long getScale()
	{
		return this.scale;
	}

	public void setScale(long scale)
	{
		this.scale = scale;
	}

	public char getSymbol()
	{
		return this.symbol;
	}

	public void setSymbol(char symbol)
	{
		this.symbol = symbol;
	}

	public ViewNode getOwner()
	{
		return this.owner;
	}

	public void setOwner(ViewNode owner)
	{
		this.owner = owner;
	}
}
