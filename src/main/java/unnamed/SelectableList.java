/*
 * Manages a horizontal row of ToggleCell cards with one selected index, moved by scrolling, by
 * group codes in canHandle or by child events in process. navFlags bits choose the behaviour: 1
 * skips inactive cells, 2 wraps at the ends, and 4 gives focus when a child event selects a card.
 * Every selection path ends in selectItemInternal. It unhighlights the old cell, aligns the owner
 * to the new one, highlights it, updates the two scroll indicators and records previousIndex.
 */
package unnamed;

public final class SelectableList
extends CardList
{
	@Override
	public final void scroll(int offset, boolean refresh) {
		int cursor = selectedIndex;
		final int itemCount = count;
		final boolean wrap = isWrapping(),
				skipDisabled = isSkippingDisabled();
		int currentIndex = cursor;
		// Steps by offset, mapping a negative index to the last card and one past the end to 0.
		// With wrapping, stepping stops after a full circle back to the cursor. Without wrapping,
		// a jump over an end is undone. For example, with 5 cards, cursor 4 and offset 1,
		// nextIndex is 5, currentIndex becomes 0, and the step back gives 4. From 0 with offset
		// -1, the step back gives 0.
		do
		{
			int nextIndex = currentIndex + offset;
			if (nextIndex < 0)
				currentIndex = itemCount - 1;
			else
				currentIndex = nextIndex;
			if (currentIndex >= itemCount )
				currentIndex = 0;
			if (wrap)
			{
				if (currentIndex == cursor)
					break;
			}
			else if (currentIndex != nextIndex)
			{
				// ran past an end without wrapping: step back to the last valid index
				currentIndex = nextIndex - offset;
				// If the end cell is inactive while skipping, the selection stays where it was.
				if(skipDisabled && !((ToggleCell)cards[currentIndex]).active) currentIndex = selectedIndex;
				break;
			}
		} while (skipDisabled && !((ToggleCell)cards[currentIndex]).active);
		if (refresh)
		{
			// selectedIndex is restored because a non-refresh scroll may have changed it. This way
			// selectItemInternal unhighlights the cell it actually highlighted last.
			if (previousIndex != selectedIndex)
				selectedIndex = previousIndex;
			selectItemInternal(currentIndex, true, true, false);
		}
		else
		{
			selectedIndex = currentIndex;
		}
	}

	private void selectItemInternal(int i, boolean alsoSetFocus, boolean notify, boolean notifyValue) {
		ToggleCell newCell;
		int previousIndex = this.selectedIndex;
		this.selectedIndex = i;
		// The old cell is cleared only when it is a valid index different from the new one.
		if (previousIndex >= 0 && previousIndex != i && previousIndex < this.count)
		{
			newCell = (ToggleCell)this.cards[previousIndex];
			newCell.setHighlightedQuietly(false);
		}
		newCell = (ToggleCell)this.cards[i];
		this.owner.alignTo(newCell, false);
		newCell.setHighlighted(true, notify, notifyValue);
		refreshScrolls();
		if (alsoSetFocus) {
			newCell.attachToStage();
		}
		this.previousIndex = this.selectedIndex;
	}


	@Override
	public final void refreshScrolls()
	{
        if (leftScroll != null)
        {
	        if (!isWrapping())
	        {
	        	int index = this.selectedIndex;
	            int count = this.count;
	            int firstActive = -1;
	            int lastActive = -1;
	            // Scans from both ends at once.
	            int backIndex = count - 1;
	            // find the first and last active cells
	            for (int counter = 0; counter < count; ++counter)
	            {
	                if ((firstActive == -1) && (((ToggleCell)this.cards[counter]).active))
	                {
	                    firstActive = counter;
	                }
	                if((lastActive == -1) && (((ToggleCell)this.cards[backIndex - counter]).active))
	                {
	                    lastActive = backIndex - counter;
	                }
	                // -1 has every bit set, so the OR differs from -1 only once both indices are
	                // found.
	                if((firstActive | lastActive) != -1)
	                {
	                    break;
	                }
	            }
	            // With no active cells, both bounds are -1: leftScroll turns off, and rightScroll
	            // is on whenever an item is selected.
	            this.leftScroll.setActive(index < lastActive);
	            this.rightScroll.setActive(index > firstActive);
	        }
	        else
	        {
	            this.leftScroll.setActive(true);
	            this.rightScroll.setActive(true);
	        }
        }
    }

	@Override
	public final void scrollBy(int i) {
		this.scroll(i, true);
	}

	public final void selectWithoutFocus(int index) {
		this.moveSelection(index, false);
	}

	public final void selectItem(int index, boolean alsoSetFocus, boolean notify) {
		this.selectItemInternal(index, alsoSetFocus, notify, true);
	}

	@Override
	public final void readFrom(StreamReader strm) {
		super.readFrom(strm);
		int storedIndex = 0;
		if(StreamReader.alwaysTrue())
		{
			storedIndex = strm.readInt();
		}
		else
		{
			this.selectedIndex = strm.readInt();
		}
		this.navFlags = strm.readByte();
		if(StreamReader.alwaysTrue())
		{
			// Selection happens only after navFlags is loaded, so refreshScrolls sees the stored
			// wrap bit. A stored -1 leaves nothing selected.
			if (storedIndex >= 0) {
				this.selectWithoutFocus(storedIndex);
			}
		}
	}

	private boolean isAutoAdvance() {
		return (this.navFlags & 4) != 0;
	}

	@Override
	public final Element getSelf() {
		Element selfComponent;
		// -1 means no selection, so the list itself stands in.
		if (this.selectedIndex == -1) {
			selfComponent = this;
		}
		else {
			selfComponent = this.cardAt(this.selectedIndex).getSelf();
		}
		return selfComponent;
	}

	public final int getItemCount() {
		return this.count;
	}

	public final void moveSelection(int index, boolean focus) {
		this.selectItem(index, focus, false);
	}

	@Override
	public final boolean canHandle(int code, int index) {
		boolean skipInactive = this.isSkippingDisabled();
		// Selects the first cell whose group equals index. Inactive cells are considered only when
		// bit 1 is clear, and raise receives false only for code -121.
		for (int i = 0; i < this.count; ++i)
		{
			ToggleCell cell = (ToggleCell)this.cards[i];
			if ((cell.active || !skipInactive) && index == cell.group)
			{
				selectItemInternal(i, true, true, true);
				cell.raise(code != -121);
				return true;
			}
		}
		return false;
	}

	public final ToggleCell getItem(int index) {
		return (ToggleCell)super.cardAt(index);
	}

	private boolean isWrapping() {
		return (this.navFlags & 2) != 0;
	}

	private boolean isSkippingDisabled() {
		return (this.navFlags & 1) != 0;
	}

	/**
	 * -1 means no selection. The default navFlags of 1 skips inactive cells without wrapping or
	 * focusing.
	 */
	public int selectedIndex = -1, previousIndex = -1;
	public byte navFlags = 1;

	{
		this.vertical = false;
	}

	@Override
	public final boolean process(Element source, int code, int arg)
	{
		boolean result;
		// On -124, selects the first card containing source and broadcasts -106. Setting i to
		// count ends the loop. Every code is still passed to CardList.process.
		if (-124 == code)
		for (int i = 0; i < this.count; ++i) {
			if (getItem(i).isDescendantOf(source)) {
				this.moveSelection(i, isAutoAdvance());
				broadcast(this, -106, arg);
				i = this.count;
			}
		}
		result = super.process(source, code, arg);
		return result;
	}

	public static SelectableList fromObject(Object o) {
		return ((SelectableList) o);
	}
}
