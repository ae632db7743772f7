/*
 * Declares a single no-argument callback, doBack, for implementers.
 */
package life.myplus.life;

public interface OnBackPressedListener {
   void doBack();
}
