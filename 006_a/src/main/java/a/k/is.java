package a.k;

import java.awt.Font;

/**
 * A label that follows a node: its position P says how (1 centred on the node's x, 2 on its y, 3
 * on its centre, 4 free), and its anchor x, y is the centre of its box.
 */
class is extends hx {
   /** Set while the label waits to be placed. */
   boolean I = true;
   byte P;
   double x;
   double y;
   private final bs node;

   is(String text, Font font, bs node, byte position) {
      super(text, font);
      this.node = node;
      this.P = position;
   }

   /** The node the label follows, or null. */
   bs g() {
      return this.node;
   }

   /** Moves the anchor, and the box with it. */
   void a(double x, double y) {
      this.x = x;
      this.y = y;
      this.l().setCenter(x, y);
   }
}
