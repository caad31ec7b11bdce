package a.k;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Copying graph nodes or a value to the clipboard. */
class CopyTest {
   @Test
   void copiesTheSelectedNodes() throws Exception {
      List<String> batch = new ArrayList<>();
      iy network = new iy() {
         void j() { batch.add("begin"); }
         void A() { batch.add("end"); }
         void i_4() { batch.add("repaint"); }
      };
      Object a = "a", b = "b";
      network.addNode(a, new Rectangle2D.Double(10, 20, 5, 5));
      network.addNode(b, new Rectangle2D.Double(40, 5, 5, 5));
      Clipboard clipboard = new Clipboard("test");
      hr owner = new hr(network, clipboard);
      CopyAction copy = new CopyAction(owner);
      assertFalse(copy.isEnabled());
      network.setSelected(a, true);
      network.setSelected(b, true);
      assertTrue(copy.isEnabled());

      copy.actionPerformed(new ActionEvent(this, 0, "Copy"));
      cK copied = (cK)clipboard.getData(fk.c());
      assertEquals(List.of(a, b), new ArrayList<>(copied.bounds().keySet()));
      assertArrayEquals(new DataFlavor[]{fk.c()}, clipboard.getAvailableDataFlavors());
      assertEquals(List.of("begin", "end", "repaint"), batch);
      assertEquals(new Point2D.Double(10, 5), owner.l().getValue("PASTE_LOCATION"));

      network.setSelected(a, false);
      network.setSelected(b, false);
      assertFalse(copy.isEnabled());
   }

   @Test
   void transferablesOfferOnlyTheirOwnFlavor() throws Exception {
      cW value = new cW(42);
      Transferable t = new ValueTransferable(value);
      assertSame(value, t.getTransferData(fk.l()));
      assertArrayEquals(new DataFlavor[]{fk.l()}, t.getTransferDataFlavors());
      assertFalse(t.isDataFlavorSupported(fk.c()));
      assertThrows(UnsupportedFlavorException.class, () -> t.getTransferData(fk.c()));
      // An equal but other flavor instance is not the one accepted.
      DataFlavor equal = new DataFlavor(cK.class, "Graph nodes");
      Transferable nodes = new NodeTransferable(null);
      assertTrue(nodes.isDataFlavorSupported(equal));
      assertThrows(UnsupportedFlavorException.class, () -> nodes.getTransferData(equal));
   }

   @Test
   void delegatingActionForwardsEveryEventAsKindOne() {
      List<Object> calls = new ArrayList<>();
      j_ owner = new j_() {
         public Object a(ActionEvent evt) {
            return evt.getActionCommand();
         }

         public void c(byte kind, Object argument) {
            calls.add(kind + ":" + argument);
         }
      };
      new DelegatingAction(owner, "Paste").actionPerformed(new ActionEvent(this, 0, "cmd"));
      assertEquals(List.of("1:cmd"), calls);
   }

   @Test
   void buildersNumberTheNetworksEdges() {
      a.k.b.O network = new a.k.b.O();
      network.addEdge("e1");
      network.addEdge("e2");
      network.addEdge("e3");
      List<Object> edges = new ArrayList<>(), indices = new ArrayList<>();
      // Given out of order and with an edge the network lacks; walked backwards from 10 by 2.
      Builders.perform(network, List.of("e3", "x", "e1"), (byte)2, 10, true, Builders.combine(edges, indices));
      assertEquals(List.of("e3", "e1"), edges);
      assertEquals(List.of(10, 12), indices);
      List<Object> shifted = new ArrayList<>();
      Builders.perform(network, List.of("e2"), (byte)1, 0, false, Builders.combine(new ArrayList<>(), shifted, 5));
      assertEquals(List.of(5), shifted);
      List<Object> collected = new ArrayList<>();
      Builders.perform(network, List.of("e2"), (byte)1, 0, false, Builders.ofCollection(collected));
      assertEquals(List.of("e2"), collected);
   }
}
