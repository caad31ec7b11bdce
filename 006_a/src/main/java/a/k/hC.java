package a.k;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * Sizes label boxes to their text.
 */
class hC {
   static final hC b = new hC();

   /**
    * Sets the box of the label to the size of its text in the given context, keeping the box's
    * centre; every position is measured alike.
    */
   void a(hx label, FontRenderContext context, byte position) {
      // Measures only the text; position does not change the size.
      Rectangle2D text = label.font().getStringBounds(label.text(), context);
      bs box = label.l();
      double x = box.b();
      double y = box.d();
      // setSize keeps the top left corner, so the centre read above is put back next.
      box.setSize(text.getWidth(), text.getHeight());
      box.setCenter(x, y);
   }
}
