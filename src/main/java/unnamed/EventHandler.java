package unnamed;

public final class EventHandler {
  /**
   * Index 2 shows an inactive switch; 1 and 0 show raised and lowered.
   */
  private void updateSwitch(ToggleCell ucd) {
    IndexedSprite is = (IndexedSprite)ucd.childAt(0);
    if (ucd.active) {
      if (ucd.raised) {
        is.setIndex(1);
      } else {
        is.setIndex(0);
      }
    } else {
      is.setIndex(2);
    }

  }

  /**
   * The resource is always released, even when the cell is inactive. Entry 1 is the checked text
   * and entry 0 the unchecked.
   */
  public final void updateLabel(ToggleCell ucd) {
    PieceCursor r = TileMap.acquireTile(3047517);
    StreamReader ba = r.sprite;

    if (ucd.active) {
      WrappedTextField tf = (WrappedTextField)ucd.childAt(0);
      ByteString s;
      if (ucd.highlighted) {
        s = ByteString.cast(ba.getObject(1));
        tf.setText(s);
      } else {
        s = ByteString.cast(ba.getObject(0));
        tf.setText(s);
      }
    }
    TileMap.releaseTile(r);
  }

  public final void dispatchEvent(Scene s, Element e, int i, int i2) {
    int kind;
    if (e instanceof ToggleCell) {
      ToggleCell ucd = (ToggleCell)e;
      kind = ucd.group;
      if ((kind == -2 || kind == -3) && i == -127) {
        this.updateLabel(ucd);
      } else if ((kind == -7 || kind == -6 || kind == -8 || kind == -9)) {
        this.updateSwitch(ucd);
      } else if (kind == 1 && i == -127 && ucd.active && i2 == 1) {
        SelectableList list = (SelectableList)ucd.container.container;
        GameMain.instance().getMusic().seekTo(list.selectedIndex);
      }
    }

    // Event -127 with value 1 is also passed on to the scene's controls for every element, after
    // any toggle handling.
    if (i == -127 && i2 == 1) {
      SpriteHolder controls = s.controls;
      if (controls != null) {
        controls.onChildAdded(e);
      }
    }

  }
}
