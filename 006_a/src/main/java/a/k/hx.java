package a.k;

import java.awt.Font;

/**
 * A text label drawn in its own box.
 */
class hx {
   private final String text;
   private final Font font;
   /**
    * Every label starts with an empty box at 0,0 until sized and placed.
    */
   private final bs box = new bs(0.0D, 0.0D, 0.0D, 0.0D);

   hx(String text, Font font) {
      this.text = text;
      this.font = font;
   }

   String text() {
      return this.text;
   }

   Font font() {
      return this.font;
   }

   /** The label's box. */
   bs l() {
      // Always the same box, so changes to it move the label.
      return this.box;
   }
}
