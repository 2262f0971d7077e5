/*
 * Base class for fonts that also lays out one line of marked-up text from an Element. alignLine
 * picks a starting pen position and one of three layout routines. Each routine walks the string
 * between info.left and info.top, measuring and drawing characters through measureChar or
 * measureCharLeft and moving info.right. Private-use codes switch the auxiliary font, set a color
 * or hand the rest of the line to another alignment. All routines share state through the Element,
 * so a hand-off continues from the current read position and pen.
 */
package unnamed;

public abstract class TextLayout implements Callback
{
  /**
   * These are the codes 0xE301 and 0xE302, the same values the layout routines treat as switches
   * to left and center alignment.
   */
  private static final char CODE_BREAK_LEFT   = ( char ) 58113;
  private static final char CODE_BREAK_CENTER = ( char ) 58114;

  private static final int HALIGN_LEFT  = 0;
  private static final int HALIGN_RIGHT = 2;

  public abstract boolean isReady();

  public abstract int glyphIndex( char ch );

  public abstract int advance( int glyphIndex );

  public abstract int draw( int glyphIndex, Surface canvas, int x, int y );


  public final int getBaseline()
  {
    return baseline;
  }


  public final int getAscent()
  {
    return ascent;
  }


  /**
   * Returns the font descent.
   */
  public final int getDescent()
  {
    return descent;
  }


  /**
   * Returns the width of a space.
   */
  public final int getSpaceWidth()
  {
    return spaceWidth;
  }

  /**
   * Returns the glyph spacing.
   */
  public final int getSpacing()
  {
    return spacing;
  }


  /**
   * Returns character width.
   */
  public final int charWidth( char ch, TextLayout[] aux_fonts )
  {
    int w = 0;
    // 0xE000 and the ordinary space both use spaceWidth; any exception from glyph lookup is
    // printed and gives width 0.
    if( ch == 0xE000 || ch == 0x0020 )
    {
      w = spaceWidth;
    }
    else
    {
      try
      {
        w = advance( glyphIndex( ch ) );
      }
      catch( Throwable t )
      {
         t.printStackTrace();
      }
    }
    return w;
  }


  /**
   * Measures the character, drawing it at the current position if visible,
   * and returns its advance.
   */
  public static int measureChar( Element info, char ch, TextLayout font )
  {
    int x = 0;

    if( ch == 0xE000 || ch == 0x0020 )
    {
      x = font.spaceWidth;
    }
    else
    {
      // ---------------- custom icon ----------------
      if( ch >= 0xe400 && ch <= 0xe8ff )
      {
        short val;
        // Icon codes index info.offsets and info.codes by ch - 0xE400, and without codes the
        // variant is 0. The icon is drawn when enabled and solid, or visible and not solid, and
        // advances by the drawable's width; an unloaded entry or missing drawable gives 0.
        int glyphOffset = info.offsets[ch - 0xE400];
        val = ( short )( info.codes == null
                         ? 0
                         : info.codes[ch - 0xE400] );
        Drawable drawable =
          CacheEntryLoader.loadDrawable( info.data,
                                     glyphOffset,
                                     null );
        CacheEntry glyph = info.data.getLoadedEntry( glyphOffset );
        if( glyph != null )
        {
          if( drawable != null )
          {
            int w = drawable.getWidth( val );
            int h = drawable.getHeight( val );

            boolean solid = drawable.isSolid( val );
            if( ( info.enabled && solid ) || ( info.visible && !solid ) )
            {
              int dx = info.right - drawable.getXOffset( val );
              // Bottom-aligned: the icon's top sits h - 2 above info.bottom, shifted by the
              // drawable's offsets.
              int dy = info.bottom - ( h - 2 )
                       - drawable.getYOffset( val );
              drawable.draw( info.owner, val, info.priority, dx, dy );
            }

            x = w;
          }
        }
      }
      // ---------------- normal character ----------------
      else
      {
        int i = font.glyphIndex( ch );
        // An unmapped character advances by 0 and is not drawn; visible glyphs sit on info.bottom
        // minus the font's descent.
        if( i != -1 )
        {
          x = font.advance( i );
          if( info.visible )
          {
            font.draw( i, info.owner, info.right, info.bottom -
                       font.descent );
          }
        }
      }
    }

    return x;
  }


  /**
   * Measures the character, drawing it to the left of the current position
   * if visible, and returns its advance.
   */
  public static int measureCharLeft( Element info, char ch, TextLayout font )
  {
    int x = 0;

    if( ch == 0xE000 || ch == 0x0020 )
    {
      x = font.spaceWidth;
    }
    else
    {
      if( ch >= 0xE400 && ch <= 0xE8FF )
      {
        short val;
        int glyphOffset = info.offsets[ch - 0xE400];
        val = ( short )( info.codes == null ? 0 : info.codes[ch - 0xE400] );
        Drawable drawable = CacheEntryLoader.loadDrawable( info.data,
                                                       glyphOffset,
                                                       null );
        CacheEntry glyph = info.data.getLoadedEntry( glyphOffset );
        if( glyph != null )
        {
          // Width and height here come from the cache entry's width and height, not from the
          // drawable. The advance counts even when the drawable is null.
          int w = glyph.width;
          int h = glyph.height;
          if( drawable != null )
          {
            boolean solid = drawable.isSolid( val );
            if((info.enabled && solid) || (info.visible && !solid))
            {
              // Unlike measureChar, the icon's right edge lands on the pen and no drawable offsets
              // are applied.
              drawable.draw( info.owner, val, info.priority,
                           info.right - w,
                           info.bottom - ( h - 2 ) );
            }
          }
          x = w;
        }
        else
        {
           x = 0;
        }
      }
      else
      {
        int i = font.glyphIndex( ch );
        if( i != -1 )
        {
          x = font.advance( i );
          if( info.visible )
          {
            // The glyph is drawn ending at the pen, so right-aligned layout can subtract the
            // advance afterwards.
            font.draw( i, info.owner, info.right - x, info.bottom -
                       font.descent );
          }
        }
      }
    }

    return x;
  }


  /**
   * Aligns the line within the display area.
   */
  public static void alignLine( Element info, int halign, TextLayout font )
  {
    switch( halign )
    {
      case HALIGN_RIGHT:
        info.right = info.groupId;
        layoutRight( info, font );
        break;

      case HALIGN_LEFT:
        layoutLeft( info, font );
        break;

      default:
        // E.g. tileId 0, groupId 100 and flags 40 start the pen at (0 + 100 - 40) / 2 = 30. Any
        // halign other than 0 or 2 lands here.
        info.right = ( info.tileId + info.groupId - info.flags ) / 2;
        layoutCentered( info, font );
        break;
    }
  }


  /**
   * Lays out the characters of the line left-aligned,
   * moving forward from the current position.
   */
  public static void layoutLeft( Element info, TextLayout font)
  {
    int i, x, limit;
    char ch;

    TextLayout font2 = font;
    int color = -1;
    Surface canvas = info.owner;
    int charSpacing = font2 == null ? 0 : font2.spacing;
    limit = canvas.getClipRight();
    String buf = info.name;

    // Stops at the end of the range or when the pen reaches canvas.getClipRight(). left is left past
    // the last char read, so a later layout call resumes there.
    while( info.left < info.top && info.right < limit )
    {
      ch = buf.charAt( info.left++ );
      // Icons and every character outside 0xE001..0xE8FF are measured and drawn, while other codes
      // in that range are controls and take no width. Only a positive advance moves the pen,
      // adding charSpacing and subtracting the same amount from flags.
      if( ( ch >= 0xE400 && ch <= 0xE8FF ) ||
          ch < 0xE001 || ch > 0xE8FF )
      {
        x = measureChar( info, ch, font2 );
        if( x > 0 )
        {
          info.right += x + charSpacing;
          info.flags -= x + charSpacing;
        }
      }
      else if( ch >= 0xE001 && ch <= 0xE0FF ) // ------ aux. fonts ------
      {
        i = ch - 0xE001;
        try
        {
          // A bad index or a null child is swallowed, and the previous font and spacing stay in
          // effect.
          font2 = info.children[i];
          charSpacing = font2.getSpacing();
        }
        catch( Throwable e )
        {}
      }
      else if( ch >= 0xE100 && ch < 0xE1FF )
      {
        i = ch - 0xE001;
        try
        {
          color = info.indices[i];
        }
        catch( Throwable e )
        {}
      }
      else if( ch == 0xE1FF )
      {
        color = -1;
      }
      else if( ch == 0xE303 ) // switch to right alignment
      {
        // The pen so far is saved in tileId, and the rest of the line is laid out right-aligned
        // from groupId; returning leaves the remaining characters to that routine.
        info.tileId = info.right;
        info.right = info.groupId;
        layoutRight( info, font2 );
        return;
      }
      else if( ch == 0xE302 ) // switch to center alignment
      {
        info.tileId = info.right;
        // The centered start is computed from the current pen; e.g. pen 20, groupId 100 and flags
        // 30 give (20 + 100 - 30) / 2 = 45.
        info.right = ( info.right + info.groupId - info.flags ) / 2;
        layoutCentered( info, font2 );
        return;
      }
    }
  }


  /**
   * Lays out the characters of the line centered,
   * moving forward from the current position.
   */
  public static void layoutCentered( Element data, TextLayout font)
  {
    int i, x, limit;
    char ch;

    TextLayout font2 = font;
    // backup holds the pen after the last measured character, starting at tileId, and is what left
    // and right hand-offs record as the end of the centered run.
    int backup = data.tileId;
    int color = -1;
    Surface canvas = data.owner;
    int charSpacing = font2 == null ? 0 : font2.spacing;
    limit = canvas.getClipRight();
    String buf = data.name;

    while( data.left < data.top && data.right < limit )
    {
      ch = buf.charAt( data.left++ );

      if( ( ch >= 0xE400 && ch <= 0xE8FF ) ||
          ch < 0xE001 || ch > 0xE8FF )
      {
        x = measureChar( data, ch, font2 );
        if( x > 0 )
        {
          data.right += x + charSpacing;
          data.flags -= x + charSpacing;
          backup = data.right;
        }
      }

      else if( ch >= 0xE001 && ch <= 0xE0FF ) // ------ aux. fonts ------
      {
        i = ch - 0xE001;
        try
        {
          font2 = data.children[i];
          charSpacing = font2.getSpacing();
        }
        catch( Throwable e )
        {}
      }

      else if( ch >= 0xE100 && ch < 0xE1FF )
      {
        i = ch - 0xE001;
        try
        {
          color = data.indices[i];
        }
        catch( Throwable e )
        {}
      }
      else if( ch == 0xE1FF )
      {
        color = -1;
      }
      else if( ch == 0xE303 ) // switch to right alignment
      {
        data.tileId = backup;
        data.right = data.groupId;
        layoutRight( data, font2 );
        return;
      }
      else if( ch == 0xE301 ) // switch to left alignment
      {
        data.tileId = backup;
        // Left alignment resumes at the end of the centered text.
        data.right = backup;
        layoutLeft( data, font2 );
        return;
      }
    }
  }


  /**
   * Lays out the characters of the line right-aligned,
   * moving backward from the end of the segment.
   */
  public static void layoutRight( Element info, TextLayout font )
  {
    int i, x, limit, end;
    char ch;

    Surface canvas = info.owner;
    String buf = info.name;
    boolean adjustEnd = false;
    int pos = info.left;

    // Finds the first left or center break code in the unread range. When one exists, end is set
    // one past it, so the backward scan reads that code first; otherwise the scan starts from the
    // last character at top - 1.
    int leftBreak = buf.substring( info.left, info.top )
            .indexOf( CODE_BREAK_LEFT );
    int centerBreak = buf.substring( info.left, info.top )
            .indexOf( CODE_BREAK_CENTER );
    int forcedBreak;
    if( leftBreak == -1 )
    {
      forcedBreak = centerBreak;
    }
    else if( centerBreak == -1 )
    {
      forcedBreak = leftBreak;
    }
    else
    {
      forcedBreak = leftBreak < centerBreak ? leftBreak : centerBreak;
    }
    if( forcedBreak != -1 )
    {
      end = info.left + forcedBreak + 1;
      adjustEnd = true;
    }
    else
    {
      end = info.top;
    }

    TextLayout font2 = font;
    int color = -1;
    int charSpacing = font2 == null ? 0 : font2.spacing;
    // The left limit is canvas.getClipX(). Drawing continues only while the pen is right of it.
    limit = canvas.getClipX();


    // The scan runs from end - 1 down to info.left without moving info.left, so a hand-off
    // restarts from the segment's start; each advance is subtracted from the pen and from flags.
    while( info.left <= --end && info.right > limit )
    {
      ch = buf.charAt( end );

      if( ( ch >= 0xE400 && ch <= 0xE8FF ) ||
          ch < 0xE001 || ch > 0xE8FF )
      {
        x = measureCharLeft( info, ch, font2 );
        if( x > 0 )
        {
          info.right -= x + charSpacing;
          info.flags -= x + charSpacing;
        }
      }

      else if( ch >= 0xE001 && ch <= 0xE0FF ) // ----- aux. fonts -----
      {
        i = ch - 0xE001;
        try
        {
          font2 = info.children[i];
          charSpacing = font2.getSpacing();
        }
        catch( Throwable e )
        {}
      }

      else if( ch >= 0xE100 && ch < 0xE1FF )
      {
        i = ch - 0xE001;
        try
        {
          color = info.indices[ i];
        }
        catch( Throwable e ) {}
      }
      else if( ch == 0xE1FF )
      {
        color = -1;
      }
      else if( ch == 0xE301 ) // switch to left alignment
      {
        // The right-aligned pen is saved in groupId, and left layout resumes from tileId.
        info.groupId = info.right;
        info.right = info.tileId;
        layoutLeft( info, font2 );
        return;
      }
      else if( ch == 0xE302 ) // switch to center alignment
      {
        info.groupId = info.right;
        // E.g. tileId 10, pen 90 and flags 20 center from (10 + 90 - 20) / 2 = 40.
        info.right = ( info.tileId + info.right - info.flags ) / 2;
        layoutCentered( info, font2 );
        return;
      }
    }
  }


  /** Base line value. */
  protected int baseline;

  /** Font ascent. */
  protected int ascent;

  /** Font descent. */
  protected int descent;

  /** Space width. */
  protected int spaceWidth;

  /** Glyph spacing. */
  protected int spacing;

  /**
   * RfntFont stores 1 plus a signed header byte here.
   */
  protected int height;
}
