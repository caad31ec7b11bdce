package a.k;

import java.awt.font.FontRenderContext;

/**
 * Places labels and tells whether a point hits a label.
 */
interface dp {
   /**
    * Sizes and places the label's box for this text measure.
    */
   void a(hx label, FontRenderContext context);

   /**
    * Whether x, y falls on the label.
    */
   boolean a(hx label, double x, double y);
}
