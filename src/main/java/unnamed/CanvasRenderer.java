/*
 * Draws bitmaps and filled boxes onto the Android Canvas held in the canvas field, which must be
 * set before any draw. Each draw first replaces the canvas clip with its own target box through
 * clipTo. The Paint and the clipRect scratch Rect are shared by all calls, so alpha or colour set
 * by one call stays for the next, and clipRect is rewritten several times within one call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

public final class CanvasRenderer extends RenderSurface {
   public Canvas canvas;
   public Paint paint = new Paint();
   public Rect clipRect;

   public CanvasRenderer(int[] pixels) {
      super(pixels);
      this.paint.setAntiAlias(true);
      this.clipRect = new Rect();
   }

   /**
    * REPLACE discards whatever clip an earlier draw left; width and height are sizes, turned into
    * right and bottom edges here.
    */
   private void clipTo(int x, int y, int width, int height) {
      this.clipRect.set(x, y, width + x, height + y);
      this.canvas.clipRect(this.clipRect, Region.Op.REPLACE);
   }

   /**
    * The alpha stays on the shared paint after this call and also applies to later draws until
    * setAlpha or setARGB changes it.
    */
   @Override
   public final void drawImage(BitmapSource bitmap, int x, int y, int srcX, int srcY, int width, int height, byte transform, short alpha) {
      this.paint.setAlpha(alpha);
      this.drawImage(bitmap, x, y, srcX, srcY, width, height, transform);
   }

   private void drawImage(BitmapSource bitmap, int x, int y, int srcX, int srcY, int width, int height, byte transform) {
      this.clipTo(x, y, width, height);
      if (transform == 0) {
         // Shifts the whole bitmap so its pixel at (srcX, srcY) lands on (x, y) and lets the clip
         // cut away the rest; srcX 32 with x 100 places the bitmap at 68.
         this.canvas.drawBitmap(bitmap.getBitmap(), x - srcX, y - srcY, this.paint);
      } else {
         // clipRect can be reused here because the canvas clip is already applied; it now holds
         // the source region that is stretched into target.
         this.clipRect.set(srcX, srcY, width + srcX, height + srcY);
         Rect target = new Rect(x, y, width + x, height + y);
         // The mirror scale is taken about the centre of the target, so the flipped image stays in
         // the same box; restore removes the scale before later draws.
         this.canvas.save();
         // bit 2 mirrors horizontally, bit 1 vertically
         this.canvas.scale((transform & 2) != 0 ? -1.0F : 1.0F, (transform & 1) != 0 ? -1.0F : 1.0F, x + width / 2, y + height / 2);
         this.canvas.drawBitmap(bitmap.getBitmap(), this.clipRect, target, this.paint);
         this.canvas.restore();
      }
   }

   /**
    * The edge checks skip any outline side that falls outside the clip. fillRect reads the
    * horizontal clip from clipX/clipWidth and the vertical one from clipY/clipHeight.
    */
   @Override
   public final void fillArea(short x, short y, short width, short height, boolean filled, int red, int green, int blue, short alpha) {
      this.paint.setARGB(alpha, red, green, blue);
      // The short cast wraps a translated sum past 32767.
      short left = (short)(this.translateX + x);
      short top = (short)(this.translateY + y);
      if (!filled) {
         if (this.clipY <= top) {
            this.fillRect(left, top, width, (short)1);
         }

         if (this.clipX <= left) {
            this.fillRect(left, top, (short)1, height);
         }

         if (this.clipY + this.clipHeight >= top + height) {
            this.fillRect(left, (short)(top + height - 1), width, (short)1);
         }

         if (this.clipX + this.clipWidth >= left + width) {
            this.fillRect((short)(left + width - 1), top, (short)1, height);
         }
      } else {
         this.fillRect(left, top, width, height);
      }

   }

   /**
    * Intersects the box with the clip area before drawing. With clipX 0 and clipWidth 240, a box
    * at x 230 of width 20 gives right 250, cut back to 240, so 10 pixels of width are drawn.
    */
   public final void fillRect(short x, short y, short width, short height) {
      int clipRight = this.clipX + this.clipWidth;
      int right = x + width;
      int clipBottom = this.clipY + this.clipHeight;
      int bottom = y + height;
      if (this.clipX > x) {
         x = this.clipX;
      }

      if (this.clipY > y) {
         y = this.clipY;
      }

      if (clipRight >= right) {
         clipRight = right;
      }

      if (clipBottom >= bottom) {
         clipBottom = bottom;
      }

      width = (short)(clipRight - x);
      height = (short)(clipBottom - y);
      // A box wholly outside the clip ends with zero or negative width or height and draws
      // nothing.
      if (width > 0 && height > 0) {
         this.clipTo(x, y, width, height);
         this.paint.setStyle(Paint.Style.FILL);
         this.clipRect.set(x, y, x + width, y + height);
         this.canvas.drawRect(this.clipRect, this.paint);
      }

   }
}
