/*
 * Loads and shows an unlock card screen. loadDialog builds two nine-patch renderers from data
 * block entries 5 to 8, sizes the panel by whether this is the ending card, hides entry 4 and lays
 * out the card's text. On the ending card, onShow makes entry 4 visible and attaches frames to
 * animation slots 4 and 3. cleanup releases the renderers and resets those slots before the base
 * cleanup.
 */
package unnamed;

public final class UnlockCard extends MenuScreen {
	public NinePatchRenderer leftPanel;
	public NinePatchRenderer rightPanel;
	public int textId;

	public UnlockCard(int code, int resId, int messageId) {
		super(code, resId);
		textId = messageId;
	}

	private boolean isEnding() {
		// Code 15 is the ending card, with a shorter, lower panel and extra slots 3 and 4.
		return code == 15;
	}

	@Override
	public final void loadDialog() {
		super.loadDialog();
		StreamReader resources = this.dataBlock;
		rightPanel = new NinePatchRenderer(Group.asGroup(resources.getObject(5)), FrameTable.asFrameTable(resources.getObject(6)));
		rightPanel.moveToBack();
		leftPanel = new NinePatchRenderer(Group.asGroup(resources.getObject(7)), FrameTable.asFrameTable(resources.getObject(8)));
		boolean ending = isEnding();
		// x stays 9 and width 286 in both cases; the ending card gets y 134 and height 192, any
		// other card y 48 and height 278.
		panel.setBounds((short) 9, (short) (ending ? 134 : 48), (short) 286, (short) (ending ? 192 : 278));
		// Only the non-ending card is centered; the ending card keeps its explicit position.
		panel.centered = !ending;
		((Group) panel.childAt(1)).setLocation((short) 0, (short) 0);
		// Entry 4 is hidden at load and shown by onShow only on the ending card.
		Group.asGroup(resources.getObject(4)).setVisible(false);
		ByteString body = new ByteString();
		ByteString title = ByteString.cast(resources.getObject(textId));
		ByteString subtitle = ByteString.cast(resources.getObject(17));
		// concatenate appends in place, so body grows to title, six newlines, then subtitle.
		body.concatenate(title);
		body.concatenate(ByteStrings.toByteString("\n\n\n\n\n\n"));
		body.concatenate(subtitle);
		TextCardLayout.showText(panel, body);
	}

	@Override
	public final void onShow() {
		super.onShow();
		if (isEnding()) {
			AnimationSlots slots = this.eventSlots;

			{
				Group trophy = Group.asGroup(dataBlock.getObject(4));
				trophy.setVisible(true);
				// The cast expects slot 4's first member to be a PackedFrame.
				PackedFrame frame = (PackedFrame) slots.getSlot((byte) 4).target.getMember(0);
				frame.attach(trophy.childAt(0));
				slots.showSlot((byte) 4);
			}

			{
				Group stars = Group.asGroup(dataBlock.getObject(18));
				// Children 0 to 2 of entry 18 go to members 0 to 2 of slot 3, in the same order.
				EntityGroup grp = slots.getSlot((byte) 3).target;
				((PackedFrame) grp.getMember(0)).attach(stars.childAt(0));
				((PackedFrame) grp.getMember(1)).attach(stars.childAt(1));
				((PackedFrame) grp.getMember(2)).attach(stars.childAt(2));
				slots.showSlot((byte) 3);
			}
		}
	}

	@Override
	public final void cleanup() {
		// Each field is nulled after release, so a second cleanup skips it.
		if (rightPanel != null) {
			rightPanel.release();
			rightPanel = null;
		}
		if (leftPanel != null) {
			leftPanel.release();
			leftPanel = null;
		}
		AnimationSlots slots = this.eventSlots;
		{
			// Slot 4 is reset only when loaded, while slot 3 below is reset whenever present.
			if (slots.hasSlot((byte) 4)) {
				if (slots.isLoaded((byte) 4)) {
					slots.resetSlot((byte) 4);
				}
				slots.clearListeners((byte) 4);
			}
		}

		{
			if (slots.hasSlot((byte) 3)) {
				slots.resetSlot((byte) 3);
				slots.clearListeners((byte) 3);
			}
		}
		super.cleanup();
	}
}
