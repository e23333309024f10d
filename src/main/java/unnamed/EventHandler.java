/*
 * Routes element events. Toggle cells refresh their label text or their switch sprite depending on
 * their group, and an active group 1 cell seeks the track. Any element that receives event -127
 * with data 1 is also passed to the scene's controls.
 */
package unnamed;

public final class EventHandler {
  private void updateSwitch(ToggleCell cell) {
    // The first child must be an IndexedSprite. Index 1 means active and raised, 0 means active
    // and lowered, and 2 means inactive.
    IndexedSprite sprite = (IndexedSprite)cell.childAt(0);
    if (cell.active) {
      if (cell.raised) {
        sprite.setIndex(1);
      } else {
        sprite.setIndex(0);
      }
    } else {
      sprite.setIndex(2);
    }

  }

  public final void updateLabel(ToggleCell cell) {
    TileHandle tile = TileCache.acquireTile(3047517);
    StreamReader reader = tile.reader;

    if (cell.active) {
      WrappedTextField field = (WrappedTextField)cell.childAt(0);
      ByteString text;
      if (cell.highlighted) {
        text = ByteString.cast(reader.getObject(1));
        field.setText(text);
      } else {
        text = ByteString.cast(reader.getObject(0));
        field.setText(text);
      }
    }
    // The tile is released on both paths, including when the cell is inactive and nothing is read.
    TileCache.releaseTile(tile);
  }

  public final void dispatchEvent(Scene scene, Element element, int eventId, int data) {
    int kind;
    if (element instanceof ToggleCell) {
      ToggleCell cell = (ToggleCell)element;
      kind = cell.group;
      if ((kind == -2 || kind == -3) && eventId == -127) {
        this.updateLabel(cell);
      } else if ((kind == -7 || kind == -6 || kind == -8 || kind == -9)) {
        this.updateSwitch(cell);
      } else if (kind == 1 && eventId == -127 && cell.active && data == 1) {
        // The list is the cell's container's container, and its selectedIndex picks the seek
        // target.
        SelectableList list = (SelectableList)cell.container.container;
        GameMain.instance().getTrack().seekTo(list.selectedIndex);
      }
    }

    if (eventId == -127 && data == 1) {
      HighlightMarker controls = scene.controls;
      if (controls != null) {
        controls.onElementHighlighted(element);
      }
    }

  }
}
