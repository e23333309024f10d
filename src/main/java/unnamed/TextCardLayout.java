/*
 * Lays text into a card list whose first child holds the wrapped text and whose second holds two
 * toggles, shrinking the content area to make room for the toggles when the text has more lines
 * than fit.
 */
package unnamed;

public final class TextCardLayout
{
	public static void showText(CardList cardList, ByteString text)
	{
		Group contentContainer = (Group) cardList.childAt(0);
		Group controlsContainer = (Group) cardList.childAt(1);

		ToggleCell leftToggle = (ToggleCell) controlsContainer.childAt(0);
		ToggleCell rightToggle = (ToggleCell) controlsContainer.childAt(1);
		short listWidth = cardList.width;
		short listHeight = cardList.height;
		short controlsHeight = controlsContainer.height;

		// Swap the toggles
		cardList.leftScroll = rightToggle;
		cardList.rightScroll = leftToggle;

		cardList.owner = contentContainer;

		// Bind the existing text field to the content container
		WrappedTextField textbox = (WrappedTextField) cardList.cardAt(0);
		textbox.setContainer(contentContainer);
		textbox.setText(text);

		int lineHeight = textbox.font.getLineHeight();
		short lineCount = textbox.lineCount;
		int contentHeight = lineCount * lineHeight;
		textbox.setSize(listWidth, (short) contentHeight);

		int availableHeight = listHeight;
		int maxLines = availableHeight / lineHeight;

		// Example: height 100, line height 10 and controls 20 allow 10 lines; with 12 lines the
		// content area becomes (100-20)/10*10 = 80 and the controls move to y 80.
		if (lineCount > maxLines)
		{
			availableHeight = (availableHeight - controlsHeight) / lineHeight * lineHeight;
			controlsContainer.setLocation(controlsContainer.m_x, (short) (listHeight - controlsHeight));
		}
		contentContainer.setSize(listWidth, (short) availableHeight);

		cardList.layout();
	}
}
