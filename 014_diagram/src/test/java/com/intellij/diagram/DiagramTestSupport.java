package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/** A diagram as the diagram framework would hand it to the part: nodes, edges, model, provider and a builder that is also a GraphBuilder. */
final class DiagramTestSupport {
  /**
   * Holds only nested types and is never instantiated.
   */
  private DiagramTestSupport() {
  }

  /**
   * Equality is by identity, since equals is not overridden. Two nodes wrapping the same element
   * are separate keys in the builder's maps and the model's set.
   */
  static final class TestNode extends UserDataHolderBase implements DiagramNode<Object> {
    private final Object myElement;
    Icon icon;

    TestNode(Object element) {
      myElement = element;
    }

    @Override
    public Object getIdentifyingElement() {
      return myElement;
    }

    @Override
    public Icon getIcon() {
      // Null until a test assigns the package-visible field.
      return icon;
    }

    @Override
    public String toString() {
      // String.valueOf turns a null element into "null" instead of throwing.
      return String.valueOf(myElement);
    }
  }

  /**
   * Compared by identity, so the model keeps two edges between the same pair of nodes.
   */
  static final class TestEdge implements DiagramEdge<Object> {
    private final DiagramNode<Object> mySource;
    private final DiagramNode<Object> myTarget;

    TestEdge(DiagramNode<Object> source, DiagramNode<Object> target) {
      mySource = source;
      myTarget = target;
    }

    @Override
    public DiagramNode<Object> getSource() {
      return mySource;
    }

    @Override
    public DiagramNode<Object> getTarget() {
      return myTarget;
    }
  }

  /** Titles are the element's text; every node lists the items "first" and "second". */
  static final class TestProvider extends DiagramProvider<Object> {
    @Override
    public DiagramElementManager<Object> getElementManager() {
      return new DiagramElementManager<>() {
        @Override
        public String getElementTitle(Object element) {
          return String.valueOf(element);
        }

        @Override
        public Object[] getNodeItems(Object parent) {
          // Every parent, even null, gets a fresh two-item array.
          return new Object[]{"first", "second"};
        }

        @Override
        public SimpleColoredText getItemName(Object element, DiagramState presentation) {
          // The item must not be null, since toString is called on it.
          return new SimpleColoredText(element.toString(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
        }
      };
    }
  }

  static final class TestModel extends DiagramDataModel<Object> {
    /**
     * Insertion order is kept and a duplicate add is ignored. The getters below hand out these
     * live sets, not copies.
     */
    final Set<DiagramNode<Object>> myNodes = new LinkedHashSet<>();
    final Set<DiagramEdge<Object>> myEdges = new LinkedHashSet<>();

    TestModel(Project project, DiagramProvider<Object> provider) {
      super(project, provider);
    }

    @Override
    public Collection<DiagramNode<Object>> getNodes() {
      return myNodes;
    }

    @Override
    public Collection<DiagramEdge<Object>> getEdges() {
      return myEdges;
    }
  }

  /**
   * Node lookups go both ways, but edges only map from graph to object. An edge made directly on
   * the graph has no object, and getEdgeObject gives null for it.
   */
  static final class TestBuilder extends DiagramBuilder implements GraphBuilder<DiagramNode, DiagramEdge> {
    final TestProvider myProvider = new TestProvider();
    final Graph2D myGraph = new Graph2D();
    final Graph2DView myView = new Graph2DView(myGraph);
    final DiagramState myState = new DiagramState();
    final TestModel myModel;
    private final Project myProject;
    private final Map<DiagramNode, Node> myNodes = new HashMap<>();
    private final Map<Node, DiagramNode> myNodeObjects = new HashMap<>();
    private final Map<Edge, DiagramEdge> myEdgeObjects = new HashMap<>();

    TestBuilder(Project project) {
      myProject = project;
      myModel = new TestModel(project, myProvider);
      // Links the model back to this builder.
      myModel.setBuilder(this);
      // A new Swing component is 0 by 0; this gives the view a 1000 by 1000 pixel area.
      myView.getJComponent().setSize(1000, 1000);
    }

    /** Shows the node, as the framework does when it builds the graph. */
    Node add(TestNode node) {
      myModel.myNodes.add(node);
      // Adding a node twice creates a second graph node, and the maps then point at the newer one.
      // The model's set still holds one entry.
      Node graphNode = myGraph.createNode();
      myNodes.put(node, graphNode);
      myNodeObjects.put(graphNode, node);
      // DiagramUtils.navigateTo finds the builder through this key. A node without it is not
      // navigated to.
      node.putUserData(Utils.GRAPH_BUILDER, this);
      return graphNode;
    }

    Edge add(TestEdge edge) {
      myModel.myEdges.add(edge);
      // Both ends must be added first, or the map lookup gives null for that end.
      Edge graphEdge = myGraph.createEdge(myNodes.get(edge.getSource()), myNodes.get(edge.getTarget()));
      myEdgeObjects.put(graphEdge, edge);
      return graphEdge;
    }

    @Override
    public Project getProject() {
      return myProject;
    }

    @Override
    public DiagramProvider getProvider() {
      return myProvider;
    }

    @Override
    public Graph2D getGraph() {
      return myGraph;
    }

    @Override
    public Graph2DView getView() {
      return myView;
    }

    @Override
    public Node getNode(DiagramNode nodeObject) {
      return myNodes.get(nodeObject);
    }

    @Override
    public DiagramNode getNodeObject(Node node) {
      return myNodeObjects.get(node);
    }

    @Override
    public DiagramEdge getEdgeObject(Edge edge) {
      return myEdgeObjects.get(edge);
    }

    @Override
    public EditorColorsScheme getColorScheme() {
      // Read again on each call, so it follows the current UI theme.
      return EditorColorsManager.getInstance().getSchemeForCurrentUITheme();
    }

    @Override
    public DiagramState getPresentation() {
      return myState;
    }
  }
}
