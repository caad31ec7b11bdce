package a.k;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Something drawn on a graph view that knows its bounds.
 */
interface fZ {
   void paint(Graphics2D g);

   /**
    * Whole-pixel bounds of what paint draws.
    */
   Rectangle getBounds();
}
