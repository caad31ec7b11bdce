package a.k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Paints rectangles as outlines in one colour.
 */
class in {
   private final Color color;

   in(Color color) {
      this.color = color;
   }

   void a(Graphics2D g, Rectangle2D rect) {
      // Leaves this colour set on g.
      g.setColor(this.color);
      g.draw(rect);
   }

   /**
    * The pixel bounds of the rectangle's outline.
    */
   Rectangle a_4(Rectangle2D rect) {
      // Smallest whole-pixel rectangle around rect; e.g. 0.5, 0.5, 1, 1 gives 0, 0, 2, 2.
      return rect.getBounds();
   }
}
