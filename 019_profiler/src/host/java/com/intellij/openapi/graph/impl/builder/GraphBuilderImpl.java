// Stand-in for the host IDE's graph view API: builds a graph from a data model (a node per model node with the realizer the
// presentation model gives, an edge per model edge between shown nodes) and lays it out in layers: callers above what they call
// (edges closing a cycle are not followed), each node as big as its renderer's component.
package com.intellij.openapi.graph.impl.builder;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphDataModel;
import com.intellij.openapi.graph.builder.GraphPresentationModel;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.project.Project;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JComponent;

/**
 * Builds once in initialize. Nodes keep their model order, and that order fixes each layer row's
 * left-to-right order.
 */
public class GraphBuilderImpl<N, E> implements GraphBuilder<N, E>, Disposable {
  private static final int LAYER_GAP = 60;
  private static final int NODE_GAP = 30;

  private final Project myProject;
  private final Graph2D myGraph;
  private final Graph2DView myView;
  private final GraphDataModel<N, E> myDataModel;
  private final GraphPresentationModel<N, E> myPresentationModel;
  /**
   * LinkedHashMap keeps model order for the layout's iteration.
   */
  private final Map<N, Node> myNodes = new LinkedHashMap<>();
  private final Map<Node, N> myNodeObjects = new HashMap<>();
  private final Map<Edge, E> myEdgeObjects = new HashMap<>();

  @SuppressWarnings({"unchecked", "rawtypes"})
  public GraphBuilderImpl(Project project, Graph2D graph, Graph2DView view, GraphDataModel dataModel, GraphPresentationModel presentationModel) {
    myProject = project;
    myGraph = graph;
    myView = view;
    myDataModel = dataModel;
    myPresentationModel = presentationModel;
  }

  /** Builds the graph of the data model and lays it out. */
  public void initialize() {
    for (N object : myDataModel.getNodes()) {
      Node node = myGraph.createNode(myPresentationModel.getNodeRealizer(object));
      myNodes.put(object, node);
      myNodeObjects.put(node, object);
    }
    for (E object : myDataModel.getEdges()) {
      Node source = myNodes.get(myDataModel.getSourceNode(object));
      Node target = myNodes.get(myDataModel.getTargetNode(object));
      // Edges with an end that is not a node of the model are dropped.
      if (source != null && target != null) myEdgeObjects.put(myGraph.createEdge(source, target), object);
    }
    // Layout runs only after all nodes and edges exist, since layers depend on the edges.
    layout();
  }

  private void layout() {
    for (Map.Entry<N, Node> entry : myNodes.entrySet()) {
      NodeRealizer realizer = myGraph.getRealizer(entry.getValue());
      // Nodes without a renderer keep their realizer's size.
      if (realizer.getCellRenderer() == null) continue;
      // Measured as not selected.
      JComponent component = realizer.getCellRenderer().getRendererComponent(myView, realizer, entry.getKey(), false);
      Dimension size = component.getPreferredSize();
      realizer.setSize(size.width, size.height);
    }
    Map<Node, List<Node>> callees = new HashMap<>();
    Set<Node> called = new HashSet<>();
    for (Edge edge : myEdgeObjects.keySet()) {
      // Self-edges would put a node below itself, so they do not count for layers.
      if (edge.source() == edge.target()) continue;
      callees.computeIfAbsent(edge.source(), n -> new ArrayList<>()).add(edge.target());
      called.add(edge.target());
    }
    // each node's layer: the longest path to it from a node nobody calls, not following edges back into the path walked
    Map<Node, Integer> layers = new HashMap<>();
    for (Node node : myNodes.values()) if (!called.contains(node)) place(node, 0, callees, layers, new HashSet<>());
    // Nodes reachable only through cycles with no uncalled entry start at layer 0 from the first
    // of them in model order.
    for (Node node : myNodes.values()) if (!layers.containsKey(node)) place(node, 0, callees, layers, new HashSet<>());
    List<List<Node>> rows = new ArrayList<>();
    for (Node node : myNodes.values()) {
      // Every node has a layer by now, as the second pass placed those the first missed.
      int layer = layers.get(node);
      while (rows.size() <= layer) rows.add(new ArrayList<>());
      rows.get(layer).add(node);
    }
    double y = 0;
    for (List<Node> row : rows) {
      // Starts at -NODE_GAP, so n nodes add n-1 gaps. For widths 100 and 80: -30 + 130 + 110 =
      // 210.
      double width = -NODE_GAP;
      double height = 0;
      for (Node node : row) {
        width += myGraph.getRealizer(node).getWidth() + NODE_GAP;
        height = Math.max(height, myGraph.getRealizer(node).getHeight());
      }
      // The row is centred on x=0, so with width 210 the first node starts at -105.
      double x = -width / 2;
      for (Node node : row) {
        NodeRealizer realizer = myGraph.getRealizer(node);
        // Each node is centred vertically in its row's tallest height.
        realizer.setLocation(x, y + (height - realizer.getHeight()) / 2);
        x += realizer.getWidth() + NODE_GAP;
      }
      y += height + LAYER_GAP;
    }
  }

  private static void place(Node node, int layer, Map<Node, List<Node>> callees, Map<Node, Integer> layers, Set<Node> path) {
    Integer old = layers.get(node);
    // Returns when the node already holds this layer or a deeper one (the longest path wins) or is
    // on the walked path. && binds tighter than ||.
    if (old != null && old >= layer || !path.add(node)) return;
    layers.put(node, layer);
    for (Node callee : callees.getOrDefault(node, List.of())) if (!path.contains(callee)) place(callee, layer + 1, callees, layers, path);
    // Removed on return, so other paths through the node may still push it deeper.
    path.remove(node);
  }

  public Project getProject() { return myProject; }

  @Override
  public Graph2D getGraph() { return myGraph; }

  @Override
  public Graph2DView getView() { return myView; }

  public GraphDataModel<N, E> getGraphDataModel() { return myDataModel; }

  public GraphPresentationModel<N, E> getPresentationModel() { return myPresentationModel; }

  @Override
  public Node getNode(N nodeObject) { return myNodes.get(nodeObject); }

  @Override
  public N getNodeObject(Node node) { return myNodeObjects.get(node); }

  /** The model edge the graph edge shows, or null. */
  public E getEdgeObject(Edge edge) { return myEdgeObjects.get(edge); }

  @Override
  public void dispose() {
    // Only the maps are cleared; the graph and view keep their nodes.
    myNodes.clear();
    myNodeObjects.clear();
    myEdgeObjects.clear();
  }
}
