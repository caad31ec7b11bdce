/*
 * Ties a fixed rectangle to an owner: painting and bounds queries both go to the owner's methods,
 * passing that rectangle.
 */
package a.k;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

class BoundsPainter implements fZ {
   private final Rectangle2D rect;
   private final in owner;

   BoundsPainter(in owner, Rectangle2D rect) {
      this.owner = owner;
      this.rect = rect;
   }

   public void paint(Graphics2D g) {
      this.owner.a(g, this.rect);
   }

   public Rectangle getBounds() {
      return this.owner.a_4(this.rect);
   }
}
