/*
 * Provides the base for rectangular UI nodes that have a position, a size and visible and
 * interactive flags, and that are linked into a parent Group through container. Each geometry
 * setter repaints, stores the new values, calls onResized and repaints again, so both the old and
 * the new area are redrawn. onMessage lets a TweenState read or write position, size, bounds or
 * visibility by property code. Events climb the container chain through broadcast. Screen
 * coordinates are found recursively through each container.
 */
package unnamed;

public abstract class Element extends EventListener
{

	public short m_x;
	public short m_y;
	public short height;
	public short width;
	public Element nextSibling;
	public Group container;
	public boolean visible;
	public boolean interactive;

	public abstract void paint(RenderSurface region);

	public static void resetFocus()
	{
		GameContext gameContext = GameContext.getInstance();
		gameContext.focus = gameContext.game;
		return;
	}

	public static Element asElement(Object obj)
	{
		return (Element)obj;
	}

	public Element pick(short x, short y)
	{
		// Returns null when isActive is true, when the element is hidden, or when the point lies
		// outside. Otherwise it returns this.
		return ((isActive()) || (!visible) || (!contains(x, y))) ? null :
			   this;
	}

	public void onMessage(int property, boolean apply, TweenState tweenState)
	{
		switch (property) {
			case 1 : {
				if (!apply)
				{
					tweenState.setOffsets(m_x, m_y);
					return;
				} else
				{
					setLocation(tweenState.getX(), tweenState.getY());
					return;
				}
			}

			case 2 : {
				if (!apply)
				{
					tweenState.setOffsets(width, height);
					return;
				} else
				{
					setSize(tweenState.getX(), tweenState.getY());
					return;
				}
			}

			case 3 : {
				if (!apply)
				{
					tweenState.setOffsets(width, height);
					return;
				} else
				{
					short newWidth = tweenState.getX();
					short newHeight = tweenState.getY();
					// Resizes around the center. An element 100 wide at x 10, tweened to width 60,
					// moves to x 10 + 50 - 30 = 30.
					setBounds((short) (m_x + (width >> 1) - (newWidth >> 1)), (short) (m_y + (height >> 1) - (newHeight >> 1)), newWidth, newHeight);
					return;
				}
			}

			case 4 : {
				if (!apply)
				{
					tweenState.setBounds(m_x, m_y, width, height);
					return;
				} else
				{
					short[] rect = tweenState.toRect();
					setBounds(RectUtil.getX(rect), RectUtil.getY(rect), RectUtil.getWidth(rect), RectUtil.getHeight(rect));
					return;
				}
			}

			case 5 : {
				if (!apply)
				{
					tweenState.setFlag(visible);
					return;
				} else
				{
					// Visibility comes from whether the tween value is odd.
					setVisible(tweenState.isOdd());
					return;
				}
			}
		}
		// Handled codes 1 to 5 return before this line, and any other code falls through to the
		// base handler.
		super.onMessage(property, apply, tweenState);
	}

	public void readFrom(StreamReader byteReader)
	{
		m_x = byteReader.readShort();
		m_y = byteReader.readShort();
		width = byteReader.readShort();
		height = byteReader.readShort();
		// Bit 0 of the flags byte sets visible and bit 1 sets interactive. Fields are read in the
		// order x, y, width, height, flags.
		byte flags = byteReader.readByte();
		visible = (flags & 1) != 0;
		interactive = (flags & 2) != 0;
	}

	public final void setContainer(Group newContainer)
	{
		// Deactivates and detaches from the old group before appending to the new one and
		// activating. Passing null only detaches.
		Group group = container;
		if(group != null)
		{
			setActive(false);
			group.removeChild(this);
		}
		container = newContainer;
		if(newContainer != null)
		{
			newContainer.appendChild(this);
			setActive(true);
		}
	}

	public final void setBounds(short rx, short ry, short rw, short rh)
	{
		repaint();
		m_x = rx;
		m_y = ry;
		width = rw;
		height = rh;
		onResized();
		repaint();
	}

	public final void setPosition(short pos[])
	{
		setLocation(ShortPair.getFirst(pos), ShortPair.getSecond(pos));
	}

	public boolean handleEvent(Element source, int action, int data)
	{
		return false;
	}

	public void onVisibleChanged()
	{
	}

	public void onResized()
	{
	}

	public final short[] getPosition()
	{
		return ShortPair.pairOf(m_x, m_y);
	}

	public final short[] getSize()
	{
		return ShortPair.pairOf(width, height);
	}

	public final short[] getBounds()
	{
		return RectUtil.makeRect(m_x, m_y, width, height);
	}

	public final void attachToStage()
	{
		GameRoot.getInstance().setCurrentScreen(this);
	}

	public Element getSelf()
	{
		return this;
	}

	public final boolean isOnStage()
	{
		return isDescendantOf(GameRoot.getInstance().currentScreen);
	}

	public final int getDepth()
	{
		// Counts this element plus each ancestor, so an element with no container has depth 1.
		Element e = this;
		int depth = 0;
		do
		{
			depth++;
			e = e.container;
		} while(e != null);
		return depth;
	}

	public final short getScreenTop()
	{
		Group root = container;
		if(root == null)
			return m_y;
		// Adds the container's screen top and subtracts its originY, recursing up to the root. For
		// example, y 5 in a group with screen top 40 and originY 10 gives 35.
		int j = (short)(m_y + root.getScreenTop() - root.originY);
		return (short)j;
	}

	public final short getScreenLeft()
	{
		Group root = container;
		if(root == null)
			return m_x;
		int k = (short)(m_x + root.getScreenLeft() - root.originX);
		return (short)k;
	}

	public final short getMaxY()
	{
		return (short)(m_y + height - 1);
	}

	public final short getMaxX()
	{
		return (short)(m_x + width - 1);
	}

	public final void moveToFront()
	{
		container.bringToFront(this);
		repaint();
	}

	public final void moveToBack()
	{
		container.prependChild(this);
		repaint();
	}

	public final boolean isAttached()
	{
		// Walks to the topmost ancestor, and the result is true only if that ancestor is the
		// GameRoot instance.
		Element e = this;
		Element ancestor;
		do
		{
			ancestor = e.container;
			if(ancestor == null)
				return e == GameRoot.getInstance();
			e = ancestor;
		} while(true);
	}

	public final void repaint()
	{
		if(visible)
			RenderSurfaceHolder.getSurface().paintHierarchy(this);
	}

	public final boolean isActive()
	{
		return interactive;
	}

	// Passes the event up the container chain until an element handles it.
	public final void broadcast(Element origin, int action, int data)
	{
		// Each element tries handleEvent and then process, with the same origin at every level.
		// The loop ends at the first true result or at the element with no container.
		for(Element element = this; !element.handleEvent(origin, action, data) && !element.process(origin, action, data) && (element = element.container) != null;);
	}

	public final void centerOn(short cx, short cy, short tw, short th)
	{
		// Sets the fields directly, without repaint or onResized. Width 20 centered in a 100-wide
		// box at 0 gives x 40.
		m_x = (short)((cx + (tw - width >> 1)));
		m_y = (short)((cy + (th - height >> 1)));
	}

	public void onActiveChanged(boolean isActive)
	{
		// When the current screen is deactivated, GameRoot makes itself the current screen through
		// attachToStage.
		if(!isActive)
		{
			GameRoot screen = GameRoot.getInstance();
			if(screen.currentScreen == this)
				screen.attachToStage();
		}
	}

	public final void setBoundsFrom(short rect[])
	{
		setBounds(RectUtil.getX(rect), RectUtil.getY(rect), RectUtil.getWidth(rect), RectUtil.getHeight(rect));
	}

	public final void setActive(boolean active)
	{
		// Unattached elements do nothing. Otherwise this only repaints and tells onActiveChanged,
		// and no field is changed here.
		if(!isAttached())
		{
			return;
		} else
		{
			repaint();
			onActiveChanged(active);
			return;
		}
	}

	public boolean process(Element source, int action, int data)
	{
		return false;
	}

	public final void broadcastFocus(boolean focused)
	{
		// Sends action -128 up the chain, with data 1 for focus gained and 0 for focus lost.
		broadcast(this, -128, focused ? 1 : 0);
	}

	public final boolean contains(short px, short py)
	{
		return RectUtil.containsPoint(m_x, m_y, width, height, px, py);
	}

	public final void setLocation(short nx, short ny)
	{
		repaint();
		m_x = nx;
		m_y = ny;
		onResized();
		repaint();
	}

	public final void setVisible(boolean show)
	{
		// The early return keeps repeat calls from repainting or firing onVisibleChanged.
		if(visible == show)
		{
			return;
		} else
		{
			repaint();
			visible = show;
			onVisibleChanged();
			repaint();
			return;
		}
	}

	public final void setBottomRight(short x2, short y2)
	{
		repaint();
		// The corner is inclusive: x2 equal to m_x gives width 1, matching getMaxX.
		width = (short)((x2 - m_x) + 1);
		height = (short)((y2 - m_y) + 1);
		onResized();
		repaint();
	}

	public final void setSize(short nw, short nh)
	{
		repaint();
		width = nw;
		height = nh;
		onResized();
		repaint();
	}

	public final boolean isDescendantOf(Element other)
	{
		// Walks up from other through its containers, so the result is true when this is other
		// itself or one of other's containers.
		for(Element e = other; e != null; e = e.container)
			if(e == this)
				return true;

		return false;
	}

	public Element()
	{
		visible = true;
		interactive = true;
	}
}
