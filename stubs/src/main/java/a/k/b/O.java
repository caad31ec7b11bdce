// Stand-in for the host's graph-drawing library: a network of nodes with bounds and of edges, with only the members the parts call.
package a.k.b;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class O {
   private final Map<Object, Rectangle2D> nodes = new LinkedHashMap<>();
   private final Set<Object> edges = new LinkedHashSet<>();

   /** Adds the node (or moves it, when already held) with the given bounds. */
   public void addNode(Object node, Rectangle2D bounds) {
      nodes.put(node, bounds);
   }

   /** The node's bounds, or null for a node the network does not hold. */
   public Rectangle2D getBounds(Object node) {
      return nodes.get(node);
   }

   /** The nodes in the order they were added. */
   public List<Object> nodes() {
      return new ArrayList<>(nodes.keySet());
   }

   public void addEdge(Object edge) {
      edges.add(edge);
   }

   /** The edges in the order they were added. */
   public List<Object> edges() {
      return new ArrayList<>(edges);
   }
}
