/*
 * Lays out is labels: it resets I, runs hC.b with the label's P, then moves the label to a point
 * chosen by P. Hits are tested through the label's l().
 */
package a.k;

import java.awt.font.FontRenderContext;

final class LabelPlacer implements dp {
   public void a(hx label, FontRenderContext context) {
      boolean flag = bs.B;
      if(label instanceof is) {
         is ln = (is)label;
         ln.I = false;
         hC.b.a(label, context, ln.P);
         double y = ln.y;
         double x = ln.x;
         // When bs.B is false, each case stops after its own block. For example, P 3 takes x and y
         // from g(), and P 4 keeps the current point. When it is true, later cases run too. A null
         // g() ends the switch early.
         switch(ln.P) {
         case 4:
            if(!flag) {
               break;
            }
         case 2:
            bs n2 = ln.g();
            if(n2 == null) {
               break;
            }
            y = n2.d();
            if(!flag) {
               break;
            }
         case 3:
            bs n3 = ln.g();
            if(n3 == null) {
               break;
            }
            x = n3.b();
            y = n3.d();
            if(!flag) {
               break;
            }
         case 1:
            bs n1 = ln.g();
            if(n1 != null) {
               x = n1.b();
            }
         default:
            break;
         }

         ln.a(x, y);
      }
   }

   public boolean a(hx label, double x, double y) {
      return label.l().a(x, y, true);
   }
}
