package unnamed;

/**
 * A text item, stream type 1. PageLayouter.layoutText wraps its value into a WrappedText kept in
 * detachable; the text is drawn in the content box and scrolls line by line when taller than the
 * view.
 */
public class PageLayout
	extends ViewNode
{
	public PageLayout(
		ScriptSerializer serializer)
	{
		super(serializer);
	}
	
	public ViewNode create(
		ScriptSerializer serializer)
	{
		return new PageLayout(serializer);
	}
	
	private WrappedText getText()
	{
		return this.detachable == null ? null : (WrappedText)this.detachable.getResult();
	}
	
	/**
	 * The top of the text line at position, so scrolling up stops at a line.
	 */
	public int computeOffset(
		int position)
	{
		WrappedText text = getText();
		return text == null ? super.computeOffset(position) : text.getLineTopAt(position);
	}
	
	/**
	 * The bottom of the text line at position, so scrolling down stops at a line.
	 */
	public int getDefaultHeight(
		int position)
	{
		WrappedText text = getText();
		return text == null ? super.getDefaultHeight(position) : text.getLineBottomAt(position);
	}
	
	protected void drawOverlay(
		Surface out,
		int clsx, int clsy, int clsw, int clsh,
		int x, int y, int w, int h,
		boolean foreground, boolean children, boolean subImages, int flags, int superscript, int subscript)
	{
		WrappedText text = getText();
		if(text != null && foreground)
		{
			text.draw(out, clsx, clsy, clsw, clsh, x, y, w, h, true, true,
				text.getParagraph(), 0, 0, isDisplayable(), (getStateFlags() & 0x0C) != 0, flags);
		}
	}
}
