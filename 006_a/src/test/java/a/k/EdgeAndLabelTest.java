package a.k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Edge paths, node bounds and centre, label placement. */
class EdgeAndLabelTest {
   /** The path as "M x,y", "L x,y" and "Q cx,cy x,y" steps. */
   private static String trace(GeneralPath path) {
      StringBuilder s = new StringBuilder();
      double[] c = new double[6];
      for(PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
         int type = it.currentSegment(c);
         s.append(s.length() == 0 ? "" : " ").append("MLQ".charAt(type));
         for(int i = 0; i < 2 * type || i < 2; i += 2) {
            s.append(i == 0 ? "" : " ").append(number(c[i])).append(',').append(number(c[i + 1]));
         }
      }
      return s.toString();
   }

   private static String number(double v) {
      return v == Math.rint(v) ? String.valueOf((long)v) : String.valueOf(v);
   }

   private static byte draw(C calculator, P edge, GeneralPath path) {
      return calculator.a(edge, edge.path(), path, new Point2D.Double(0, 0), new Point2D.Double(100, 0));
   }

   @Test
   void curvesOrStraightensAnEdgeThroughItsBends() {
      P edge = new P();
      edge.path().add(new Point2D.Double(50, 50));
      edge.path().add(new Point2D.Double(100, 50));
      // 0.75 of each half segment runs straight: a corner starts 1/8 of the way from its bend,
      // towards the previous bend or the source.
      C calculator = new C();
      GeneralPath curved = new GeneralPath();
      assertEquals(PathIterator.SEG_QUADTO, draw(calculator, edge, curved));
      assertEquals("M0,0 L43.75,43.75 Q50,50 56.25,50 L93.75,50 Q100,50 100,43.75 L100,0", trace(curved));

      calculator.a(false);
      GeneralPath straight = new GeneralPath();
      assertEquals(PathIterator.SEG_LINETO, draw(calculator, edge, straight));
      assertEquals("M0,0 L43.75,43.75 L56.25,50 L93.75,50 L100,43.75 L100,0", trace(straight));
   }

   @Test
   void emptyPathIsStraightWhateverTheCurvedFlag() {
      GeneralPath path = new GeneralPath();
      assertEquals(PathIterator.SEG_LINETO, draw(new C(true), new P(), path));
      assertEquals("M0,0 L100,0", trace(path));
   }

   @Test
   void nodeBoundsCentreAndOutlineFollowTheRectangle() {
      Rectangle2D rect = new Rectangle2D.Double(10, 20, 30, 40);
      BoundsPainter painter = new BoundsPainter(new in(Color.RED), rect);
      BoundsCenter centre = new BoundsCenter(painter);
      assertEquals(new Rectangle(10, 20, 30, 40), painter.getBounds());
      rect.setRect(0, 0, 10, 20);
      assertEquals(5.0, centre.b_4());
      assertEquals(10.0, centre.c());
      BufferedImage image = new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB);
      painter.paint(image.createGraphics());
      assertEquals(0xff0000, image.getRGB(0, 0) & 0xffffff);
      assertEquals(0, image.getRGB(5, 5) & 0xffffff);
   }

   @Test
   void placesLabelsByPosition() {
      FontRenderContext frc = new FontRenderContext(null, false, false);
      Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
      bs node = new bs(0, 0, 100, 60);
      LabelPlacer placer = new LabelPlacer();

      // Position 1 takes the node's centre x, 2 its centre y, 3 both; 4 keeps the point.
      double[][] expected = {{50, 7}, {5, 30}, {50, 30}, {5, 7}};
      for(byte position = 1; position <= 4; position++) {
         is label = new is("name", font, node, position);
         label.a(5, 7);
         placer.a(label, frc);
         assertFalse(label.I);
         assertEquals(expected[position - 1][0], label.x, "x at " + position);
         assertEquals(expected[position - 1][1], label.y, "y at " + position);
      }

      // The label's box is sized to its text around the anchor.
      is centred = new is("name", font, node, (byte)3);
      placer.a(centred, frc);
      double half = font.getStringBounds("name", frc).getWidth() / 2;
      assertTrue(placer.a(centred, 50 + half - 1, 30));
      assertFalse(placer.a(centred, 50 + half + 1, 30));
   }
}
