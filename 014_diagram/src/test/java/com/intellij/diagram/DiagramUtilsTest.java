package com.intellij.diagram;

import backend.start.Start;
import com.intellij.diagram.DiagramTestSupport.TestBuilder;
import com.intellij.diagram.DiagramTestSupport.TestEdge;
import com.intellij.diagram.DiagramTestSupport.TestModel;
import com.intellij.diagram.DiagramTestSupport.TestNode;
import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.openapi.fileEditor.impl.EditorTabColorProvider;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.graph.Graph;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Exercises DiagramUtils against a hand-built diagram. One project serves the whole class, and
 * each test gets a fresh diagram.
 */
class DiagramUtilsTest {
  private static Project ourProject;

  private TestBuilder builder;
  private TestNode a, b, c, d, e;
  private TestEdge ab, bc, de;
  private Edge graphBc;

  @BeforeAll
  static void boot(@TempDir Path dir) {
    // Booted once in a temporary directory shared by every test here.
    ourProject = Start.boot(dir);
  }

  /** a -> b -> c and d -> e, all shown. */
  @BeforeEach
  void diagram() {
    builder = new TestBuilder(ourProject);
    a = new TestNode("a");
    b = new TestNode("b");
    c = new TestNode("c");
    d = new TestNode("d");
    e = new TestNode("e");
    // Nodes come first, because adding an edge looks up its ends.
    for (TestNode node : List.of(a, b, c, d, e)) builder.add(node);
    builder.add(ab = new TestEdge(a, b));
    // Kept so that tests can select the edge b -> c directly on the graph.
    graphBc = builder.add(bc = new TestEdge(b, c));
    builder.add(de = new TestEdge(d, e));
  }

  @Test
  void helpersWorkOnTheBuilderSelection() {
    builder.getGraph().setSelected(graphBc, true);
    builder.getGraph().setSelected(builder.getNode(a), true);
    // Only c stays among the selected nodes, and a is deselected. The edge bc keeps its selection.
    DiagramUtils.navigateTo(c);
    assertEquals(List.of(c), DiagramUtils.getSelectedNodes((DiagramBuilder)builder));
    // The casts pick each overload of getSelectedNodes in turn.
    assertEquals(List.of(c), DiagramUtils.getSelectedNodes((GraphBuilder<DiagramNode, DiagramEdge>)builder));
    assertEquals(List.of(bc), DiagramUtils.getSelectedEdges(builder));

    // pruned to c and its neighbours, then snapshot as a graph
    DiagramUtils.removeNonSelectedDependencies(builder.myModel);
    // With c selected, its neighbour b and the edge between them stay. The nodes a, d and e and
    // the edges ab and de go.
    assertEquals(Set.of(b, c), Set.copyOf(builder.myModel.getNodes()));
    assertEquals(Set.of(bc), Set.copyOf(builder.myModel.getEdges()));
    Graph<DiagramNode<Object>> graph = DiagramUtils.dataModelToGraph(builder.myModel);
    assertEquals(Set.of(b, c), Set.copyOf(graph.getNodes()));
    // Direction is kept: b -> c shows as out of b and into c. Nothing enters b once ab is gone.
    assertEquals(List.of(c), list(graph.getOut(b)));
    assertEquals(List.of(b), list(graph.getIn(c)));
    assertFalse(graph.getIn(b).hasNext());
  }

  @Test
  void tabColoursComeFromTheFileOfAFileOrElement() {
    LightVirtualFile file = new LightVirtualFile("Foo.txt", "text");
    PsiFile psiFile = PsiManager.getInstance(ourProject).findFile(file);
    // The ADDED status supplies the foreground colour.
    FileStatusManager.getInstance(ourProject).setStatus(file, FileStatus.ADDED);
    Color tab = Color.ORANGE;
    // Answers only for this file and gives null for every other file.
    EditorTabColorProvider tabColors = (p, f) -> f == file ? tab : null;
    EditorTabColorProvider.EP_NAME.getPoint().registerExtension(tabColors);
    try {
      assertEquals(tab, DiagramUtils.getFileTabBackground(builder, file));
      assertEquals(FileStatus.ADDED.getColor(), DiagramUtils.getFileTabForeground(builder, file));
      // A PsiFile gets the same colours as its virtual file.
      assertEquals(tab, DiagramUtils.getFileTabBackground(builder, psiFile));
      assertEquals(FileStatus.ADDED.getColor(), DiagramUtils.getFileTabForeground(builder, psiFile));
      assertNull(DiagramUtils.getFileTabBackground(builder, "not a file"));
      assertNull(DiagramUtils.getFileTabForeground(builder, "not a file"));
      // an unchanged file has no colour of its own
      assertNull(DiagramUtils.getFileTabForeground(builder, new LightVirtualFile("Bar.txt")));
    }
    finally {
      // Unregistered in finally so the provider doesn't leak into later tests.
      EditorTabColorProvider.EP_NAME.getPoint().unregisterExtension(tabColors);
    }
  }

  @Test
  void selectionSkipsGraphOnlyEdgesAndNodesWithoutBuilder() {
    // This edge exists only on the graph and has no DiagramEdge, so it is left out of the selected
    // edges.
    Edge graphOnly = builder.getGraph().createEdge(builder.getNode(a), builder.getNode(c));
    builder.getGraph().setSelected(graphOnly, true);
    builder.getGraph().setSelected(graphBc, true);
    assertEquals(List.of(bc), DiagramUtils.getSelectedEdges(builder));

    // a node that no builder shows is not navigated to
    DiagramUtils.navigateTo(new TestNode("elsewhere"));
    assertTrue(DiagramUtils.getSelectedNodes((DiagramBuilder)builder).isEmpty());

    // Selection mode follows the SELECTION_MODE category of the presentation and is off at first.
    assertFalse(DiagramUtils.isSelectionMode(builder));
    builder.getPresentation().setCategoryEnabled(CommonDiagramExtras.SELECTION_MODE, true);
    assertTrue(DiagramUtils.isSelectionMode(builder));
  }

  @Test
  void aNodeUnderThirtyHighHasNoBody() {
    assertFalse(DiagramUtils.isNodeWithoutBody(builder, builder.getNode(a)));
    // A height of 29 is just under the 30 limit, so the node counts as having no body.
    builder.getGraph().setRealizer(builder.getNode(a), new NodeRealizer() {
      @Override
      public double getHeight() {
        return 29;
      }
    });
    assertTrue(DiagramUtils.isNodeWithoutBody(builder, builder.getNode(a)));
    // A node outside this builder's graph is never reported as without body.
    assertFalse(DiagramUtils.isNodeWithoutBody(builder, new Node()));
  }

  @Test
  void pruningKeepsEverythingWithoutSelectionAndEdgesTouchingIt() {
    TestModel model = builder.myModel;
    // An empty selection removes nothing.
    DiagramUtils.removeNonSelectedDependencies(model, List.of());
    assertEquals(Set.of(a, b, c, d, e), Set.copyOf(model.getNodes()));
    assertEquals(Set.of(ab, bc, de), Set.copyOf(model.getEdges()));

    // edges into and out of b stay, with their other ends
    DiagramUtils.removeNonSelectedDependencies(model, List.of(b));
    assertEquals(Set.of(a, b, c), Set.copyOf(model.getNodes()));
    assertEquals(Set.of(ab, bc), Set.copyOf(model.getEdges()));
  }

  private static <T> List<T> list(Iterator<T> it) {
    List<T> result = new ArrayList<>();
    it.forEachRemaining(result::add);
    return result;
  }
}
