/*
 * Shows a byte string as a text element, either on one line or wrapped to the element's width. In
 * single-line mode, computeLines drops trailing spaces unless noTrim is set and measures one
 * width. In multiline mode, wrapLines fills a scratch IntArray with three cells per line, and
 * rebuildLines packs them into lineRanges and lineWidths and sets the height. paint chooses
 * between the row painter and the slice painter based on those results. The setters repaint only
 * when a value changes, and the layout is rebuilt when the text, font or multiline flag changes,
 * or the width changes in multiline mode.
 */
package unnamed;

public final class WrappedTextField
  extends Element
{
  public short pageIndex;
  public boolean noTrim;
  public int length;
  public TextFont font;
  public short[] lineWidths;
  public short cachedWidth;
  public int[] lineRanges;
  public boolean multiline;
  public byte alignment = 0;
  public ByteString text;
  public short lineCount = 1;
  public short color = 255;

  public WrappedTextField()
  {
    this.text = new ByteString();
  }

  public WrappedTextField(Group anElementContainer, TextFont aFont, ByteString aString, short anX, short anY, short aWidth, short aHeight, byte anAlignment)
  {
    this.lineCount = 1;
    this.color = 255;
    setContainer(anElementContainer);
    setBounds(anX, anY, aWidth, aHeight);
    setFont(aFont);
    setText(aString);
    setAlignment(anAlignment);
  }

  private static int cellIndex(int aLineIndex, byte aColumn)
  {
    // Every line takes three consecutive cells: start at offset 0, end at 1, width at 2.
    return aLineIndex * 3 + aColumn;
  }

  // Breaks the text into lines no wider than maxWidth; each line takes three cells in lines.
  // Returns the number of lines.
  private int wrapLines(TextFont font, int maxWidth, IntArray lines)
  {
    ByteString str = this.text;
    ensureCapacity(lines, 2);
    writeLineStart(lines, 0, 0);
    byte cur = str.byteAt(0);
    int curClass = CharClass.classify(cur);
    short line;
    if (cur == 0)
    {
      writeLineEnd(lines, 0, 0);
      writeLineStart(lines, 1, 1);
      line = 2;
    }
    else
      line = 1;
    int breakPos = -1;
    int pos = 0;
    int breakWidth = 0;
    boolean afterCarriageReturn = false;
    int runLength = 0;
    int lineWidth = 0;
    // state 4 means no break point yet on this line. State 1 follows a run of class-bit-8
    // characters, state 2 marks an allowed break between a bit-4 class and a bit-2 class, and
    // state 0 ends the line.
    int state = 4;
    while (cur != 0)
    {
      byte nxt = str.byteAt(pos + 1);
      int nxtClass = CharClass.classify(nxt);
      boolean fits = true;
      // The char fits if the width including it, measured with the true flag, stays within
      // maxWidth. An exact fit counts only when the next char has class bit 8.
      int testWidth = font.measureChar(cur, lineWidth == 0, true) + lineWidth;
      if (testWidth > maxWidth)
        fits = false;
      else if (testWidth == maxWidth)
        fits = CharClass.isBit8Set(nxtClass);
      lineWidth += font.measureChar(cur, lineWidth == 0, false);
      // In a CR LF pair the CR is not handled on its own. The pair is judged at the LF, where
      // afterCarriageReturn makes the break two chars long.
      if ((cur == 13) && (nxt == 10))
      {
        cur = nxt;
        afterCarriageReturn = true;
        curClass = nxtClass;
      }
      else
      {
        boolean breakHere;
        int newState;
        // A char with class bit 16 ends the line, and runLength grows when this char directly
        // follows an earlier break run.
        if (CharClass.isBit16Set(curClass))
        {
          short breakLength = (short)((afterCarriageReturn ? 1 : 0) + 1);
          newState = 0;
          runLength = state == 1 && breakPos == pos - breakLength ? (short)(runLength + breakLength) : breakLength;
          breakHere = true;
        }
        else if ((state >= 1) && (CharClass.isBit8Set(curClass)))
        {
          short spaceRun;
          if ((state == 1) && (breakPos == pos - 1))
          {
            runLength++;
            spaceRun = (short)runLength;
          }
          else
            spaceRun = 1;
          newState = 1;
          runLength = spaceRun;
          breakHere = true;
        }
        else
        {
          newState = state;
          breakHere = false;
        }
        if (fits)
        {
          if ((newState >= 2) && (CharClass.isBit4Set(curClass)) && (CharClass.isBit2Set(nxtClass)))
          {
            runLength = 0;
            newState = 2;
            breakHere = true;
          }
          // When the next byte is 0 and the char fits, the line is closed here.
          if ((newState != 0) && (nxt == 0))
          {
            runLength = breakHere ? runLength : 0;
            breakHere = true;
            newState = 0;
          }
        }
        else if (newState == 4)
        {
          // There is no break point yet and the char overflows, so the line breaks before it and
          // its width is taken off.
          short lastPos = (short)(pos - 1);
          breakWidth = lineWidth - font.measureChar(cur, lineWidth == 0, false);
          breakPos = lastPos;
        }
        int endPos;
        if (breakHere)
        {
          breakWidth = lineWidth;
          endPos = pos;
        }
        else
          endPos = breakPos;
        // Either the scan continues on this line, or the line is finished at endPos.
        if ((newState != 0) && (fits))
        {
          state = newState;
          curClass = nxtClass;
          breakPos = endPos;
          cur = nxt;
        }
        else
        {
          // drop the trailing break characters from the finished line
          byte endChar = str.byteAt(endPos);
          int trimPos = endPos;
          while (endPos - runLength < trimPos)
          {
            breakWidth -= font.measureChar(endChar, breakWidth == 0, false);
            trimPos = (short)(trimPos - 1);
            if (trimPos >= 0)
              endChar = str.byteAt(trimPos);
          }
          // If text remains on the line, its last char is re-measured with the true flag, so the
          // stored width matches the way fits measured it.
          if (trimPos > readLineStart(lines, line - 1))
          {
            int prevWidth = breakWidth - font.measureChar(endChar, breakWidth == 0, false);
            breakWidth = font.measureChar(endChar, prevWidth == 0, true) + prevWidth;
          }
          ensureCapacity(lines, line + 1);
          writeLineWidth(lines, line - 1, breakWidth);
          writeLineEnd(lines, line - 1, trimPos);
          writeLineStart(lines, line, endPos + 1);
          cur = str.byteAt(endPos + 1);
          curClass = CharClass.classify(cur);
          lineWidth = 0;
          state = 4;
          afterCarriageReturn = false;
          breakPos = -1;
          line++;
          // pos is set to endPos and then incremented, so the next line starts at endPos + 1.
          pos = endPos;
          runLength = 0;
        }
      }
      pos++;
      pos = (short)pos;
    }
    // The returned count, line - 1, is the number of finished lines; the entry written here lies
    // past them, with end -1.
    ensureCapacity(lines, line + 1);
    writeLineStart(lines, line, pos);
    writeLineEnd(lines, line, -1);
    return line - 1;
  }

  public static WrappedTextField asWrappedTextField(Object aCasted)
  {
    return (WrappedTextField)aCasted;
  }

  private void setAlignment(byte anAlignment)
  {
    if (this.alignment == anAlignment)
      return;
    this.alignment = anAlignment;
    repaint();
  }

  private void setPageIndex(int aValue)
  {
    // Clamps the value into 0..lineCount - 1. With 3 lines, 5 becomes 2 and -1 becomes 0; with 0
    // lines, the value is kept as given.
    this.pageIndex = ((short)(aValue < 0 ? 0 : aValue >= this.lineCount && this.lineCount > 0 ? (short)(this.lineCount + -1) : (short)aValue));
    repaint();
  }

  private static void ensureCapacity(IntArray lines, int aMinimumLineCount)
  {
    int lineCount = lines.capacity();
    // Grows the array to 3 cells per line when it is too small and never shrinks it; for example,
    // room for 4 lines needs 12 cells.
    int refPoint = aMinimumLineCount * 3;
    if (lineCount <= refPoint)
      lineCount = refPoint;
    lines.setSize(lineCount);
  }

  private static void writeLineStart(IntArray lines, int aLineIndex, int aValue)
  {
    int tmp = cellIndex(aLineIndex, (byte)0);
    lines.setValue(aValue, tmp);
  }

  private static int readLineStart(IntArray lines, int aLineIndex)
  {
    int tmp = cellIndex(aLineIndex, (byte)0);
    return lines.getValue(tmp);
  }

  private void setColor(short color)
  {
    if (this.color == color)
      return;
    this.color = color;
    repaint();
  }

  private static void writeLineEnd(IntArray lines, int aLineIndex, int aValue)
  {
    int tmp = cellIndex(aLineIndex, (byte)1);
    lines.setValue(aValue, tmp);
  }

  private void applyText( ByteString aString)
  {
    this.text = aString;
    this.length = this.text.length();
    rebuildLines();
    // Every new text is shown from its first line.
    setPageIndex(0);
  }

  private void rebuildLines()
  {
    // Single-line mode skips wrapping and leaves the element's size unchanged.
    if (!multiline)
    {
      this.lineCount = 1;
      relayout();
      return;
    }

    short w = this.width;
    TextFont f = this.font;

    // Without a width or a font, the previous lines and size stay as they were.
    if(w == 0 || f == null) return;

    IntArray lines = new IntArray(192, 192);
    int count = wrapLines(f, w, lines);
    // The array has count + 1 entries: one for each finished line plus the one after them.
    int[] ranges = new int[count + 1];
    int i = 0;

    while(i <= count) {
      int highBits = ranges[i] & -65536; short start = (short)readLineStart(lines, i);
      // Packs each line into one int, with the start in the low 16 bits and the end from cell 1
      // in the high 16 bits.
      ranges[i] = highBits | start;
      int lowBits = ranges[i] & 65535; int end = readLineEnd(lines, i);
      // The shift runs before the mask, so the low 16 bits of end land in the high half.
      ranges[i] = lowBits | end << 16 & -65536;
      ++i;
    }

    lineRanges = ranges;
    short[] widths = new short[count];
    i = 0;

    while(i < count) {
      short lineWidth = (short)readLineWidth(lines, i);
      widths[i] = lineWidth;
      ++i;
    }

    lineWidths = widths;
    cachedWidth = w;
    this.lineCount = (short)count;
    // The gap is left off after the last line; for example, 3 lines of height 12 with a gap of 2
    // give 34.
    short h = (short)(count * getLineHeight() - getLineGap());
    setSize(w, h);
  }

  private static int readLineEnd(IntArray lines, int aLineIndex)
  {
    int tmp = cellIndex(aLineIndex, (byte)1);
    return lines.getValue(tmp);
  }

  private static void writeLineWidth(IntArray lines, int aLineIndex, int aValue)
  {
    int tmp = cellIndex(aLineIndex, (byte)2);
    lines.setValue(aValue, tmp);
  }

  private static int readLineWidth(IntArray lines, int aLineIndex)
  {
    int tmp = cellIndex(aLineIndex, (byte)2);
    return lines.getValue(tmp);
  }

  private void computeLines(boolean mono)
  {
     ByteString txt = this.text;
    int len = this.length;
    if(txt == null || this.font == null) {
      if(txt == null) this.length = 0;
      return;
    }

    // Trailing spaces (byte 32) are cut from the painted length, so "ab  " paints 2 bytes.
    if(!this.noTrim) {
      int end = len;
      while(end > 0){
        byte ch = txt.byteAt(end - 1);
        if(ch != 32) break;
        --end;
      }
      len = end;
    }

    this.length = len;
    short lineWidth = (short)this.font.measureRange(txt, 0, len, mono);
    lineWidths = new short[]{lineWidth};
  }

  public void setFont(TextFont newFont)
  {
    if (this.font == newFont)
      return;

    this.font = newFont;

    // A null font keeps the old layout and skips the repaint.
    if (this.font == null) return;

    rebuildLines();
    repaint();
  }
  
  public short getLineHeight()
  {
    return (short)font.getLineHeight();
  }

  public void setText( ByteString aString)
  {
    applyText(aString);
  }

  @Override
  public final void onMessage(int aMessageID, boolean doJump, TweenState aTweenState)
  {
    if (aMessageID == 6)
    {
      // Message 6 tweens the color. A jump applies the tween's current value; otherwise the
      // tween's offset is set to the current color.
      if (doJump)
        setColor((short)aTweenState.getCurrent());
      else
        aTweenState.setOffset(this.color);
    }
    else
      super.onMessage(aMessageID, doJump, aTweenState);
  }

  public void setMultiline(boolean multiline)
  {
    if (multiline == this.multiline)
      return;
    this.multiline = multiline;
    rebuildLines();
    repaint();
  }

  @Override
  public final void onVisibleChanged()
  {
    if ((visible) && (this.multiline))
      repaint();
    super.onVisibleChanged();
  }

  @Override
  public final void onResized()
  {
    // The text is rewrapped only if the width differs from the width it was last wrapped to.
    if ((this.multiline) && (this.cachedWidth != this.width))
      rebuildLines();
  }

  @Override
  public final void paint(RenderSurface aRegion)
  {
    ByteString aStr = this.text;
    TextFont font = this.font;

    if(aStr.isEmpty() || font == null) {
      return;
    }

    // paintRows is used only for wrapped text with more than one line. Otherwise one slice of
    // length bytes is painted with the first stored width.
    if(multiline && lineCount > 1) {
      aRegion.paintRows(aStr, lineRanges, lineCount, m_x, m_y, width,
      height, pageIndex, font, alignment, lineWidths, color);
    } else {
      aRegion.paintSlice(aStr, m_x, m_y, width,
      height, font, alignment, 0, length,  lineWidths[ 0], color);
    }
  }

  private byte getLineGap()
  {
    return font.getLineGap();
  }

  @Override
  public final void readFrom(StreamReader aMarshaller)
  {
    super.readFrom(aMarshaller);
    this.text = null;
    // Fields are read in a fixed order: text, font, alignment, color, multiline. rebuildLines runs
    // only after all of them are set.
    this.text = ByteString.cast(aMarshaller.readObject((byte)35, false, false));
    this.length = this.text.length();
    this.font = TextFont.castTo(aMarshaller.readObject((byte)36, false, false));
    this.alignment = aMarshaller.readByte();
    this.color = aMarshaller.readShort();
    this.multiline = aMarshaller.readBoolean();
    rebuildLines();
  }

  private void relayout()
  {
    // Single-line measuring passes true as the mono flag.
    computeLines(true);
  }
}
