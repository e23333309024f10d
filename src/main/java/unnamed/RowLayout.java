/*
 * Lays out a SelectableList as a vertical column: child 0 is the group holding the items and child
 * 1 a group of two scroll buttons, wired as the list's left and right scroll controls. When the
 * items would be taller than the list, the item group is cut to whole rows above the buttons,
 * which move to the bottom. Active items are then stacked top to bottom, and the list is refreshed
 * before the selection is moved.
 */
package unnamed;

public final class RowLayout {
	
	/**
	 * Always uses the multi-row layout.
	 */
	public static void layoutRow(SelectableList list, int spacing, int selection) {
		layoutRowInternal(list, spacing, selection, false);
	}
	
	private static void layoutRowInternal(SelectableList list, int spacing, int selection, boolean singleRow) {
		Group group = (Group) list.childAt(0);
		Group buttons = (Group) list.childAt(1);
		ToggleCell firstButton = (ToggleCell) buttons.childAt(0);
		ToggleCell secondButton = (ToggleCell) buttons.childAt(1);
		short width = list.width;
		short height = list.height;
		int buttonsHeight = buttons.height;
		list.rightScroll = secondButton;
		list.leftScroll = firstButton;
		list.owner = group;
		int count = list.getItemCount();
		// Every item is taken to be as tall as item 0.
		int cellHeight = list.getItem(0).height;
		// The total counts every item, inactive ones included.
		int total = count * cellHeight + (count - 1) * spacing;
		if (total > height) {
			// Height 100, buttons 20, cellHeight 18 and spacing 2 give (100 - 20) / 20 = 4 rows,
			// so the group is 80 high and the buttons sit at y 80; singleRow keeps one row.
			short visibleHeight = (short) ((cellHeight + spacing) * (singleRow ? 1 : (height - buttonsHeight) / (cellHeight + spacing)));
			buttons.setLocation(buttons.m_x, (short) (height - buttonsHeight));
			group.setSize(width, visibleHeight);
		} else {
			group.setSize(width, height);
		}
		int offset = 0;
		int idx = 0;
		while (idx < count) {
			ToggleCell cell = list.getItem(idx);
			// Inactive items get no position and take no space.
			if (cell.active) {
				cell.setLocation((short) 0, (short) offset);
				cell.setContainer(group);
				offset += cellHeight + spacing;
			}
			idx++;
		}
		list.refresh();
		list.moveSelection(selection, false);
	}
	
}
