/*
 * Keeps an ordered array of cards inside an owner group that works as a scrolling viewport.
 * Scrolling moves the owner's offset so that a chosen card lines up with the view, and two
 * optional toggle cells act as scroll buttons. readFrom loads the buttons, the owner, the
 * orientation and the cards, then calls layout, which sets the owner's offset and calls refresh to
 * enable and arm the buttons. process turns direction keys and button presses into scroll calls.
 * Each scroll finds the next visible card that is not yet aligned and aligns it. rightScroll is
 * only used under a non-null leftScroll check, so the two buttons are set together.
 */
package unnamed;

public class CardList extends Group {
   /**
    * Group whose offset is moved to scroll the list; computeAlignment on it reports how far a card
    * is from being aligned with the view.
    */
   public Group owner;
   public Element[] cards;
   public ToggleCell leftScroll;
   public ToggleCell rightScroll;
   /**
    * capacity is the length of cards, while count is the filled prefix; only indices below count
    * are read.
    */
   public int capacity;
   public int count;
   public boolean vertical = true;
   /**
    * Set while a held direction key keeps a button raised; while set, button clicks in process do
    * not scroll.
    */
   public boolean locked;
   public boolean centered;

   public static CardList asCardList(Object o) {
      return (CardList)o;
   }

   /**
    * Arms the scroll buttons from the first and last visible cards, using the offset component
    * along the list; nothing changes when there are no buttons or no cards.
    */
   public void refreshScrolls() {
      if (this.leftScroll != null && this.count > 0) {
         short[] offset = ShortPair.newPair();
         this.owner.computeAlignment(offset, this.findFirstCard(), false);
         this.rightScroll.setInteractable(ShortPair.getSecond(offset) < 0);
         this.owner.computeAlignment(offset, this.findLastCard(), true);
         this.leftScroll.setInteractable(ShortPair.getSecond(offset) > 0);
      }
   }

   public final void setCard(int index, Element card) {
      this.cards[index] = card;
   }

   /**
    * Direction 1 walks forward to the first visible card whose alignment offset, computed with the
    * true flag, is positive along the list axis. Any other direction walks backward to a visible
    * card with a negative offset under the false flag. The animate flag is not read here.
    */
   public void scroll(int direction, boolean animate) {
      int target = -1;
      short[] offset = ShortPair.newPair();
      Element[] cards = this.cards;
      int i;
      if (direction == 1) {
         for(i = 0; i < this.count; ++i) {
            this.owner.computeAlignment(offset, cards[i], true);
            if ((this.vertical && ShortPair.getSecond(offset) > 0 || !this.vertical && ShortPair.getFirst(offset) > 0) && cards[i].visible) {
               target = i;
               break;
            }
         }
      } else {
         for(i = this.count - 1; i >= 0; --i) {
            this.owner.computeAlignment(offset, cards[i], false);
            if ((this.vertical && ShortPair.getSecond(offset) < 0 || !this.vertical && ShortPair.getFirst(offset) < 0) && cards[i].visible) {
               target = i;
               break;
            }
         }
      }

      // When no card qualifies, nothing moves and no -106 broadcast is sent. A text field scrolls
      // by one line times the direction, so -1 with a 12-pixel line translates the owner by -12;
      // other cards are aligned to the owner.
      if (target >= 0) {
         short step;
         if (cards[target] instanceof WrappedTextField) {
            step = (short)(((WrappedTextField)cards[target]).getLineHeight() * direction);
            this.owner.translate((short)0, step);
         } else {
            this.owner.alignTo(cards[target], direction == 1);
         }

         this.refreshScrolls();
         this.broadcast(this, -106, 0);
      }

   }

   @Override
   public void readFrom(StreamReader reader) {
      // The reads must follow the stream layout: the two buttons, the owner, vertical, centered,
      // count, capacity, then count cards. cards is sized from capacity, so count must not exceed
      // capacity or setCard throws.
      super.readFrom(reader);
      this.leftScroll = ToggleCell.asToggleCell(reader.readObject((byte)97, true, false));
      this.rightScroll = ToggleCell.asToggleCell(reader.readObject((byte)97, true, false));
      this.owner = Group.asGroup(reader.readObject((byte)68, true, false));
      this.vertical = reader.readBoolean();
      this.centered = reader.readBoolean();
      this.count = reader.readInt();
      this.capacity = reader.readInt();
      this.cards = this.newCardArray();

      for(int i = 0; i < this.count; ++i) {
         Element card = Element.asElement(reader.readObject((byte)-56, true, false));
         this.setCard(i, card);
      }

      if (StreamReader.alwaysTrue()) {
         this.layout();
      }

   }

   /**
    * Returning false sends direction events that carry no direction key on to the base class.
    */
   public boolean canHandle(int event, int key) {
      return false;
   }

   public final void layout() {
      if (this.count > 0) {
         Element first = this.findFirstCard();
         Element last = this.findLastCard();
         Group owner = this.owner;
         // A vertical list compares its height span with owner.height, a horizontal one its width
         // span with owner.width.
         boolean vOverflow = this.vertical
                 ? this.getHeightSpan() > owner.height
                 : this.getWidthSpan() > owner.width;
         // Centering applies only when the content fits in the owner. Example, vertical: first.m_y
         // 0, owner height 100, last card max Y 60 gives oy = -(0 + 100 - 60) / 2 = -20. Otherwise
         // the first card's position becomes the offset. An empty list skips this and only
         // refreshes.
         short ox = owner.originX;
         short oy = owner.originY;
         if (this.centered && !vOverflow) {
            if (this.vertical) {
               oy = (short)(-(first.m_y + owner.height - last.getMaxY()) / 2);
            } else {
               ox = (short)(-(first.m_x + owner.width - last.getMaxX()) / 2);
            }
         } else if (this.vertical) {
            oy = first.m_y;
         } else {
            ox = first.m_x;
         }

         owner.setOffset(ox, oy);
      }

      this.refresh();
   }

   public void scrollBy(int direction) {
      this.scroll(direction, true);
   }

   @Override
   public boolean process(Element source, int event, int key) {
      boolean handled = false;
      if (event == -109) {
         this.layout();
         handled = true;
      } else if (event == -128) {
         this.setActive(key);
         // this event is not passed on to the parent
         return false;
      } else if (event == -125) {
         boolean onLeft = false;
         boolean onRight = false;
         if (this.leftScroll != null && this.leftScroll.isDescendantOf(source)) {
            onLeft = true;
         }

         if (this.rightScroll != null && this.rightScroll.isDescendantOf(source)) {
            onRight = true;
         }

         // Keys 0 or 3 on either button only broadcast -106. Keys 1 or 2 scroll unless locked: the
         // left button scrolls by +1 and the right by -1.
         if ((0 == key || 3 == key) && (onLeft || onRight)) {
            this.broadcast(this, -106, 1);
         } else if ((1 == key || 2 == key) && !this.locked) {
            if (onLeft) {
               this.scrollBy(1);
            } else if (onRight) {
               this.scrollBy(-1);
            }
         }
      } else if (event == -121 || event == -120 || event == -119) {
         // A vertical list maps keys 1 and 2 to -1 and +1; a horizontal list maps keys 3 and 4 the
         // same way. Other keys leave direction at 0.
         int direction = 0;
         if (this.vertical) {
            if (key == 1) {
               direction = -1;
            } else if (key == 2) {
               direction = 1;
            }
         } else if (key == 3) {
            direction = -1;
         } else if (key == 4) {
            direction = 1;
         }

         if (direction == 0) {
            if (this.canHandle(event, key)) {
               handled = true;
            }
         } else if (this.count <= 0) {
            // An empty list consumes direction keys without acting on them.
            handled = true;
         } else {
            if (this.leftScroll != null) {
               ToggleCell button = direction == 1 ? this.leftScroll : this.rightScroll;
               // Only -121 clears the lock; -120 and -119 set it and raise the button that matches
               // the direction, leftScroll for +1. Of the three events, only -119 actually
               // scrolls.
               this.locked = -121 != event;
               button.raise(this.locked);
            } else if (-121 == event) {
               this.broadcast(this, -106, 1);
            }

            if (event == -119) {
               this.scrollBy(direction);
            }

            handled = true;
         }
      }

      if (!handled) {
         handled = super.process(source, event, key);
      }

      return handled;
   }

   public final void refresh() {
      // This order matters: updateScrollButtons enables both buttons together, and refreshScrolls
      // then sets each one by its own direction, so the per-direction state is the one that
      // remains.
      this.updateScrollButtons();
      this.refreshScrolls();
   }

   public final Element[] newCardArray() {
      return new Element[this.capacity];
   }

   public final void resize(int capacity) {
      this.capacity = capacity;
      Element[] resized = this.newCardArray();
      // Only the first min(capacity, count) cards are kept. Resizing a list of 5 to 3 copies cards
      // 0 to 2; count itself is not changed here.
      int kept = this.capacity < this.count ? this.capacity : this.count;

      for(int i = 0; i < kept; ++i) {
         resized[i] = this.cards[i];
      }

      this.cards = resized;
   }

   public final Element cardAt(int index) {
      return this.cards[index];
   }

   public final void updateScrollButtons() {
      if (this.leftScroll != null) {
         boolean enabled = false;
         if (this.count > 0) {
            short[] offset = ShortPair.newPair();
            this.owner.computeAlignment(offset, this.findFirstCard(), false);
            boolean firstX = 0 == ShortPair.getFirst(offset);
            boolean firstY = 0 == ShortPair.getSecond(offset);
            this.owner.computeAlignment(offset, this.findLastCard(), true);
            boolean lastX = 0 == ShortPair.getFirst(offset);
            boolean lastY = 0 == ShortPair.getSecond(offset);
            // Both buttons are enabled when either end card is out of alignment on either axis,
            // meaning there is content left to move.
            enabled = !firstX || !firstY || !lastX || !lastY;
         }

         this.leftScroll.setInteractable(enabled);
         this.rightScroll.setInteractable(enabled);
      }

   }

   public final void setActive(int value) {
      if (this.leftScroll != null) {
         boolean active = value != 0;
         this.leftScroll.setHighlightedQuietly(active);
         this.rightScroll.setHighlightedQuietly(active);
      }

   }

   public final Element findFirstCard() {
      Element[] cards = this.cards;

      for(int i = 0; i < this.count; ++i) {
         // A card counts only when it is visible and owner.isDescendantOf returns true for the
         // card's container.
         if (cards[i].visible && this.owner.isDescendantOf(cards[i].container)) {
            return cards[i];
         }
      }

      // When no card matches, the first slot is returned. This needs count > 0, which the callers
      // check.
      return cards[0];
   }

   public final Element findLastCard() {
      Element[] cards = this.cards;

      for(int i = this.count - 1; i >= 0; --i) {
         if (cards[i].visible && this.owner.isDescendantOf(cards[i].container)) {
            return cards[i];
         }
      }

      // The fallback reads slot count - 1, so an empty list would index -1; callers guard with
      // count > 0.
      return this.cards[this.count - 1];
   }

   /**
    * Measures the span from the first card's top to the last card's
    * top plus its height.
    */
   public final short getHeightSpan() {
      Element last = this.findLastCard();
      short top = last.getScreenTop();
      return (short)(last.height + top - this.findFirstCard().getScreenTop());
   }

   public final short getWidthSpan() {
      Element last = this.findLastCard();
      short left = last.getScreenLeft();
      // Measures the same span along the x axis. Example: the first card's left at 10 and a last
      // card at left 90 with width 30 give 90 + 30 - 10 = 110.
      return (short)(last.width + left - this.findFirstCard().getScreenLeft());
   }
}
