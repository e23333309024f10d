/*
 * Dialog panel that shows a text entry from its data block in card list 4 and offers the two
 * choices of the hidden list's cells 6 and 7 through visible buttons 17 and 18. enter copies the
 * left and right codes into the slot numbers of both pairs, shows the text, places the buttons at
 * the panel's bottom corners and then hides the list. onCellHighlighted mirrors highlight changes
 * onto the buttons. loadDialog builds a nine-patch renderer for group 15, which cleanup releases.
 */
package unnamed;

public final class DialogPanel extends GameSlotView {
    public NinePatchRenderer panelAnim;
    public int leftCode;
    public int rightCode;
    public int textIndex;

    public DialogPanel(int code, int resId, int leftCode, int rightCode, int textIndex) {
        super(code, resId);
        this.leftCode = leftCode;
        this.rightCode = rightCode;
        this.textIndex = textIndex;
    }

    @Override
    public final boolean canHandle(Element element, int x, int y) {
        // Card list 4 gets the first chance at the input; the base class is asked only when the
        // list declines it.
        return CardList.asCardList(dataBlock.getObject(4)).process(element, x, y) ? true : super.canHandle(element, x, y);
    }

    @Override
    public final void cleanup() {
        // Nulling the renderer after release makes a second cleanup skip it.
        if (panelAnim != null) {
            panelAnim.release();
            panelAnim = null;
        }

        super.cleanup();
    }

    @Override
    public final void enter() {
        super.enter();
        StreamReader dataBlock = this.dataBlock;
        ToggleCell leftToggle = ToggleCell.asToggleCell(dataBlock.getObject(6));
        ToggleCell rightToggle = ToggleCell.asToggleCell(dataBlock.getObject(7));
        // Casting through byte keeps only the low 8 bits, sign-extended, so a code of 200 becomes
        // slot number -56.
        leftToggle.slotNumber = (short)(byte)leftCode;
        rightToggle.slotNumber = (short)(byte)rightCode;
        ItemLayouter.layoutItems(list, savedSelection);
        Element labelElement = WrappedTextField.asWrappedTextField(dataBlock.getObject(5));
        dataBlock.getObject(4);
        ByteString text = ByteString.cast(dataBlock.getObject(textIndex));
        TextCardLayout.showText(CardList.asCardList(dataBlock.getObject(4)), text);
        // Both cells are unhighlighted but stay active, so the focused one takes the select key.
        leftToggle.setHighlightedQuietly(false);
        rightToggle.setHighlightedQuietly(false);
        Element panel = Group.asGroup(this.dataBlock.getObject(15));

        // For these six codes the panel's bottom is moved to three quarters of its max Y, so 320
        // becomes 240, and the label is raised by 48.
        if (code == 32 || code == 33 || code == 34 || code == 31 || code == 28 || code == 29) {
            panel.setBottomRight(panel.width, (short)(panel.getMaxY() * 3 / 4));
            labelElement.setLocation(labelElement.m_x, (short)(labelElement.m_y - 48));
        }

        ToggleCell leftButton = ToggleCell.asToggleCell(dataBlock.getObject(17));
        // Each button sits 24 units outside the list horizontally and 12 units above the panel's
        // bottom edge.
        leftButton.setLocation((short)(list.getScreenLeft() - 24), (short)(panel.getMaxY() - leftButton.height - 12));
        ToggleCell rightButton = ToggleCell.asToggleCell(dataBlock.getObject(18));
        rightButton.setLocation((short)(list.width + 24), (short)(panel.getMaxY() - rightButton.height - 12));
        leftButton.slotNumber = (short)(byte)leftCode;
        rightButton.slotNumber = (short)(byte)rightCode;
        // The list is hidden only after its left edge and width have been used to place the
        // buttons.
        list.setVisible(false);
    }

    @Override
    public final boolean onCellHighlighted(ToggleCell source, int symbol) {
        // The hidden list's cells 6 and 7 show their highlight on the buttons 17 and 18 that take
        // their slot numbers.
        if (source == dataBlock.getObject(6) || source == dataBlock.getObject(7)) {
            ToggleCell.asToggleCell(dataBlock.getObject(source == dataBlock.getObject(6) ? 17 : 18)).setHighlightedQuietly(symbol == 1);
        }
        return super.onCellHighlighted(source, symbol);
    }

    @Override
    public final void loadDialog() {
        super.loadDialog();
        // The renderer is moved behind the panel's other elements.
        panelAnim = new NinePatchRenderer(Group.asGroup(dataBlock.getObject(15)), FrameTable.asFrameTable(dataBlock.getObject(16)));
        panelAnim.moveToBack();
    }
}
