/*
 * Lays out a SelectableList as a horizontal strip. The items sit side by side inside the list's
 * first child group, which is sized to one item and centred in the list. Optional scroll arrows
 * from the second child group flank that window, and wrapped text inside an item can be centred
 * vertically. Item 0's width and height are used for every item, and the selection moves to the
 * initial index only after the layout call.
 */
package unnamed;

public final class ItemLayouter
{
    public static void layoutItems(SelectableList selector, int initial)
    {
        layoutItemsWith(selector, initial, true, true);
    }

    public static void layoutItemsWith(SelectableList selector, int initial, boolean createScrolls, boolean centerText)
    {
        // Child 0 must be a Group, and the list must hold at least one item, because item 0
        // supplies the sizes.
        Group container = (Group) selector.childAt(0);
        Element firstItem = selector.getItem(0);

        short selectorWidth = selector.width;
        short selectorHeight = selector.height;
        short itemWidth = firstItem.width;
        short itemHeight = firstItem.height;
        short itemY = firstItem.m_y;
        // Centres one item horizontally: a list width of 240 and an item width of 160 give itemX
        // 40.
        short itemX = (short) ((selectorWidth - itemWidth) / 2);
        
        if (createScrolls)
        {
            Group scrollControls = ((Group) (selector.childAt(1)));

            ToggleCell scrollLeft = (ToggleCell) scrollControls.childAt(0);
            ToggleCell scrollRight = (ToggleCell) scrollControls.childAt(1);

            short scrollLeftWidth = scrollLeft.width;
            short scrollLeftHeight = scrollLeft.height;
            // Centres the arrows on the item row: itemY 10, item height 40 and arrow height 20
            // give 20.
            short indicatorY = (short) (itemY + ((itemHeight - scrollLeftHeight) / 2));

            selector.rightScroll = scrollRight;
            selector.leftScroll = scrollLeft;
            scrollControls.setSize(selectorWidth, selectorHeight);
            scrollControls.setLocation((short) 0, (short) 0);
            // The left arrow ends exactly at itemX and the right arrow starts at itemX +
            // itemWidth, so both touch the item window.
            scrollLeft.setLocation((short) (itemX - scrollLeftWidth), indicatorY);
            scrollRight.setLocation((short) (itemX + itemWidth), indicatorY);
        }

        container.setLocation(itemX, (short) 0);
        container.setSize(itemWidth, itemHeight);
        selector.owner = container;

        int itemPosition = 0;
        int itemCount = selector.getItemCount();

        for (int i = 0; i < itemCount; ++i)
        {
            ToggleCell element = selector.getItem(i);
            element.setContainer(container);
            // Positions are container coordinates, so items land at 0, itemWidth, 2 * itemWidth
            // and so on.
            element.setLocation((short) itemPosition, itemY);

            itemPosition += itemWidth;
            if (element.childAt(0) instanceof WrappedTextField && centerText)
            {
                WrappedTextField text = (WrappedTextField) element.childAt(0);
                short textY = (short) ((itemHeight - text.height) / 2);
                text.setLocation(text.m_x, textY);
            }
        }

        selector.layout();
        // Comes after layout(), once every item has its place.
        selector.moveSelection(initial, false);
    }
}
