/*
 * Base listener whose onChange and onMessage hooks do nothing. register, unregister and
 * isRegistered add it to, remove it from and check for it in the playfield sprite's collection.
 */
package unnamed;

public class EventListener {
   public static EventListener cast(Object o) {
      return (EventListener)o;
   }

   public final boolean isRegistered() {
      return GameRoot.getPlayfieldSprite().contains(this);
   }

   public void onChange(int time, int delta) {
   }

   public final void register() {
      GameRoot.getPlayfieldSprite().add(this);
   }

   public void onMessage(int code, boolean apply, TweenState state) {
   }

   public final void unregister() {
      GameRoot.getPlayfieldSprite().remove(this);
   }
}
