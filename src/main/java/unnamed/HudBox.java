/*
 * Base for HUD boxes built from a tile resource. acquireHandle loads tile resId and keeps its
 * reader. bindViews reads the view, the header and two NinePatchRenderer pairs from entries 0 to
 * 5. bindTo fetches the label text and attaches the view to the scene's root layer. release undoes
 * all of these, and subclasses set resId and textResId and hook resetLayout.
 */
package unnamed;

public class HudBox
{
	public int textResId;
	public TileHandle handle;
	public ByteString text;
	public PlayerField game;
	public StreamReader resources;
	public int resId;
	public Group view;
	public WrappedTextField header;
	public NinePatchRenderer anim;
	public NinePatchRenderer outAnim;

	public void resetLayout()
	{
	}

	public void bindTo(PlayScene screen)
	{
		// The label tile is held only for this read and released straight after, so textResId must
		// be set before bindTo runs.
		TileHandle tile = TileCache.acquireTile(-2143911840);

		this.text = ByteString.cast(tile.reader.getObject(this.textResId));

		TileCache.releaseTile(tile);

		this.view.setContainer(screen.getRootLayer());

		this.header.setText(this.text);
	}

	public final void setVisible(boolean on)
	{
		this.view.setVisible(on);
	}

	public final void bindViews()
	{
		this.view = Group.asGroup(this.resources.getObject(0));

		this.header = WrappedTextField.asWrappedTextField(this.resources.getObject(1));

		Group container = Group.asGroup(this.resources.getObject(2));

		FrameTable batch = FrameTable.asFrameTable(this.resources.getObject(3));

		this.anim = new NinePatchRenderer(container, batch);

		container = Group.asGroup(this.resources.getObject(4));

		batch = FrameTable.asFrameTable(this.resources.getObject(5));

		this.outAnim = new NinePatchRenderer(container, batch);
	}

	public final void acquireHandle()
	{
		this.handle = TileCache.acquireTile(this.resId);

		this.resources = this.handle.reader;
	}

	public final void detachView()
	{
		if (this.view != null)
		{
			this.view.setContainer(null);
		}
	}

	public final void release()
	{
		// resetLayout runs first, while the views still exist, so a subclass can detach its extras
		// before view and handle are dropped.
		resetLayout();

		detachView();

		this.header = null;

		if (this.anim != null)
		{
			this.anim.release();

			this.anim = null;
		}

		if (this.outAnim != null)
		{
			this.outAnim.release();

			this.outAnim = null;
		}

		if (this.handle != null)
		{
			TileCache.releaseTile(this.handle);

			this.handle = null;
		}
	}

	public final boolean isAttached()
	{
		// Reports only that the tile is loaded, not that bindViews or bindTo has run.
		return (this.handle != null) && (this.handle.isLoaded());
	}
}
