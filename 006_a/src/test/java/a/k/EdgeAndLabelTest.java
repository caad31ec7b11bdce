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
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 1: edge paths, node bounds and centre, label placement. */
class EdgeAndLabelTest {
   private static List<Integer> segments(GeneralPath path) {
      List<Integer> types = new ArrayList<>();
      for(PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
         types.add(it.currentSegment(new double[6]));
      }
      return types;
   }

   private static byte draw(C calculator, P edge, GeneralPath path) {
      return calculator.a(edge, edge.path(), path, new Point2D.Double(0, 0), new Point2D.Double(100, 0));
   }

   @Test
   void curvesOrStraightensAnEdgeThroughItsBends() {
      P edge = new P();
      edge.path().add(new Point2D.Double(50, 50));
      GeneralPath curved = new GeneralPath();
      assertEquals(PathIterator.SEG_QUADTO, draw(new C(), edge, curved));
      assertEquals(List.of(0, 1, 2, 1), segments(curved));
      // 0.75 of each half segment runs straight: the corner starts 1/8 of the way from the bend.
      PathIterator it = curved.getPathIterator(null);
      it.next();
      double[] c = new double[6];
      it.currentSegment(c);
      assertEquals(50 - 50 * 0.125, c[0], 1e-9);
      assertEquals(50 - 50 * 0.125, c[1], 1e-9);

      GeneralPath straight = new GeneralPath();
      assertEquals(PathIterator.SEG_LINETO, draw(new C(false), edge, straight));
      assertEquals(List.of(0, 1, 1, 1), segments(straight));
   }

   @Test
   void emptyPathIsStraightWhateverTheCurvedFlag() {
      GeneralPath path = new GeneralPath();
      assertEquals(PathIterator.SEG_LINETO, draw(new C(true), new P(), path));
      assertEquals(List.of(0, 1), segments(path));
      assertEquals(new Rectangle2D.Double(0, 0, 100, 0), path.getBounds2D());
   }

   @Test
   void nodeBoundsAndCentreFollowTheRectangle() {
      Rectangle2D rect = new Rectangle2D.Double(10, 20, 30, 40);
      BoundsPainter painter = new BoundsPainter(new in(Color.BLACK), rect);
      BoundsCenter centre = new BoundsCenter(painter);
      assertEquals(new Rectangle(10, 20, 30, 40), painter.getBounds());
      rect.setRect(0, 0, 10, 10);
      assertEquals(5.0, centre.b_4());
      assertEquals(5.0, centre.c());
   }

   @Test
   void placesLabelsByPosition() {
      FontRenderContext frc = new FontRenderContext(null, false, false);
      Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
      bs node = new bs(0, 0, 100, 60);
      LabelPlacer placer = new LabelPlacer();

      is centred = new is("name", font, node, (byte)3);
      centred.a(5, 7);
      placer.a(centred, frc);
      assertFalse(centred.I);
      assertEquals(50.0, centred.r_2);
      assertEquals(30.0, centred.y);
      assertTrue(placer.a(centred, 50, 30));
      assertFalse(placer.a(centred, 5, 7));

      // Position 2 takes only the node's y; position 4 keeps the point.
      is side = new is("name", font, node, (byte)2);
      side.a(5, 7);
      placer.a(side, frc);
      assertEquals(5.0, side.r_2);
      assertEquals(30.0, side.y);
      is free = new is("name", font, node, (byte)4);
      free.a(5, 7);
      placer.a(free, frc);
      assertEquals(5.0, free.r_2);
      assertEquals(7.0, free.y);
   }
}
