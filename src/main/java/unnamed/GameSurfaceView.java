/*
 * Hosts the game on an Android SurfaceView. Input callbacks become numbered events in
 * KeyEventQueue, and drawFrame has the shared CanvasRenderer draw into an offscreen RGB_565
 * bitmap, which is then copied onto the given canvas. The first surfaceCreated call marks the
 * application as running and starts its game thread. advanceClock feeds key-repeat timing from the
 * caller's clock. Only sensitivity is guarded by lock; the trackball remainders and lastTime are
 * plain fields.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ca.lanredex.flight.tetrispop.FlAndroidApp;

public final class GameSurfaceView
  extends SurfaceView
  implements SurfaceHolder.Callback
{
  private Canvas canvas;
  private Bitmap bitmap;
  private int lastTime = 0;
  private boolean hasDrawn = false;
  private float trackballDx = 0.0f;
  private float trackballDy = 0.0f;
  private float sensitivity = 1.0f;
  /**
   * Guards sensitivity only; getSensitivity and setSensitivity both lock on it.
   */
  private Object lock = new Object();

  private float getSensitivity()
  {
    synchronized(this.lock)
    {
      return this.sensitivity;
    }
  }

  private static boolean isSystemKey(int keyCode)
  {
    switch(keyCode)
    {
    case KeyEvent.KEYCODE_HOME:
    case KeyEvent.KEYCODE_CALL:
    case KeyEvent.KEYCODE_ENDCALL:
    case KeyEvent.KEYCODE_VOLUME_UP:
    case KeyEvent.KEYCODE_VOLUME_DOWN:
    case KeyEvent.KEYCODE_POWER:
      // handled by the platform
      return true;
    }

    return false;
  }

  public GameSurfaceView(Context context, int width, int height)
  {
    super(context);
    this.setFocusable(true);
    this.setFocusableInTouchMode(true);
    this.resizeBuffer(width, height);
  }

  public void setSensitivity(float mult)
  {
    synchronized(this.lock)
    {
      this.sensitivity = mult;
    }
  }

  public void advanceClock(int time)
  {
    // delta is measured from the previous call. On the first call lastTime is 0, so delta equals
    // time.
    int delta = time - this.lastTime;
    GameRoot.getInstance().tickKeyRepeat(time, delta);
    this.lastTime = time;
  }

  public void resizeBuffer(int w, int h)
  {
    // Replaces the offscreen buffer; drawFrame renders into it and copies it out at the origin.
    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
    canvas = new Canvas();
    canvas.setBitmap(bitmap);
  }

  public void drawFrame(Canvas c)
  {
    // Nothing is drawn while the game instance is suspended.
    if (GameRoot.getInstance().suspended)
      return;

    if (!hasDrawn)
    {
      hasDrawn = true;
    }

    // The renderer is pointed at the whole view and at the offscreen canvas before the flush, so
    // the frame is drawn into the bitmap.
    CanvasRenderer p = (CanvasRenderer) RenderSurfaceHolder.getSurface();
    p.setRegion((short)0, (short)0, (short)getWidth(), (short)getHeight());
    p.canvas = canvas;
    RenderSurfaceHolder.flushSurface();

    if(bitmap != null)
      c.drawBitmap(bitmap, 0, 0, null);
  }

  public void surfaceCreated(SurfaceHolder holder)
  {
    if (!FlAndroidApp.instance.running)
    {
       FlAndroidApp.instance.running = true;
       FlAndroidApp.instance.startGameThread();
    }
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

  public void surfaceDestroyed(SurfaceHolder holder) {}

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Returning false lets the platform handle these keys itself.
    if(isSystemKey(keyCode)) return false;

    // Auto-repeat events are consumed without being queued, so a held key queues a single down
    // event.
    if (event.getRepeatCount() > 0) return true;

    KeyEventQueue.getInstance().enqueueWithData(1, keyCode);
    return true;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if(isSystemKey(keyCode)) return false;

    if (event.getRepeatCount() > 0) return true;

    KeyEventQueue.getInstance().enqueueWithData(2, keyCode);
    return true;
  }

  public void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    KeyEventQueue.getInstance().enqueueCoords(11, (short)w, (short)h);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    try
    {
      // Each touch event blocks the calling thread for 100 ms before it is queued; an interrupt
      // only cuts the wait short.
      Thread.sleep(100);
    }
    catch (Exception ex)
    {
    }

    short x = (short)event.getX();
    short y = (short)event.getY();

    // Other actions, such as cancel, are consumed without queuing anything.
    switch(event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
      {
        KeyEventQueue.getInstance().enqueueCoords(8, x, y);
        break;
      }
      case MotionEvent.ACTION_MOVE:
      {
        KeyEventQueue.getInstance().enqueueCoords(7, x, y);
        break;
      }
      case MotionEvent.ACTION_UP:
      {
        KeyEventQueue.getInstance().enqueueCoords(9, x, y);
        break;
      }
    }

    return true;
  }

  public boolean onTrackballEvent(MotionEvent event)
  {
    switch(event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        KeyEventQueue.getInstance().enqueueWithData(3, 129);
        break;
      case MotionEvent.ACTION_UP:
        KeyEventQueue.getInstance().enqueueWithData(4, 129);
        break;
      case MotionEvent.ACTION_MOVE:
        // Motion is scaled and summed, and each whole unit in a direction queues one event while
        // the fraction is kept. Example: two moves of 0.6 at sensitivity 1 add up to 1.2, so one
        // code 128 event is queued and 0.2 remains.
        trackballDx += event.getX() * getSensitivity();
        trackballDy += event.getY() * getSensitivity();
        while(trackballDx <= -1)
        {
          trackballDx += 1;
          KeyEventQueue.getInstance().enqueueWithData(10, 127);
        }
        while(trackballDx >= 1)
        {
          trackballDx -= 1;
          KeyEventQueue.getInstance().enqueueWithData(10, 128);
        }
        while(trackballDy <= -1)
        {
          trackballDy += 1;
          KeyEventQueue.getInstance().enqueueWithData(10, 125);
        }
        while(trackballDy >= 1)
        {
          trackballDy -= 1;
          KeyEventQueue.getInstance().enqueueWithData(10, 126);
        }
        break;
    }

    return true;
  }

  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // Gaining focus queues event 6; losing focus queues nothing.
    if (hasFocus)
      KeyEventQueue.getInstance().enqueue(6);
  }
}
