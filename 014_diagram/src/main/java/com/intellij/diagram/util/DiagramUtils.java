/*
 * Static helpers that connect DiagramBuilder to graph-level utilities. Several methods cast the
 * builder to GraphBuilder and delegate, so they need a builder that is also a GraphBuilder, or
 * they throw ClassCastException. Other methods collect selected edges, prune a data model down to
 * a selection and its direct neighbors, wrap a data model as a read-only Graph, and look up the
 * editor-tab and file-status colors for a node's element. DiagramNodeContainer uses the foreground
 * lookup for node text.
 */
package com.intellij.diagram.util;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.Utils;
import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.openapi.fileEditor.impl.EditorTabPresentationUtil;
import com.intellij.openapi.graph.GraphUtil;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.graph.Graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiagramUtils {
  private DiagramUtils() {
  }

  public static boolean setBestPopupSizeForGraph(JBPopup popup, DiagramBuilder builder) {
    return GraphUtil.setBestPopupSizeForGraph(popup, (GraphBuilder)builder);
  }

  public static Point getBestPositionForNode(DiagramBuilder builder) {
    return Utils.getBestPositionForNode((GraphBuilder)builder);
  }

  public static Dimension calcGraphSize(DiagramBuilder builder) {
    return GraphUtil.calcGraphSize((GraphBuilder)builder);//calculate graph size
  }

  public static <NODE_TYPE> List<NODE_TYPE> getSelectedNodes(GraphBuilder<NODE_TYPE, ?> builder) {
    return GraphUtil.getSelectedNodes(builder);
  }

  public static ArrayList<DiagramNode> getSelectedNodes(DiagramBuilder builder) {
    return GraphUtil.getSelectedNodes((GraphBuilder)builder);
  }

  /**
   * A node with no realizer counts as having a body. Otherwise, a realizer shorter than 30 is
   * treated as header-only.
   */
  public static boolean isNodeWithoutBody(DiagramBuilder builder, Node node) {
    NodeRealizer realizer = builder.getGraph().getRealizer(node);
    if (realizer == null) return false;
    return realizer.getHeight() < 30;
  }

  public static List<DiagramEdge> getSelectedEdges(DiagramBuilder builder) {
    List<DiagramEdge> selectedEdges = new ArrayList<>();
    // Walks the selected edges with the cursor's ok/next protocol. Edges that have no matching
    // DiagramEdge object are skipped.
    EdgeCursor ec = builder.getGraph().selectedEdges();
    while(ec.ok()) {
      final Edge edge = ec.edge();
      DiagramEdge edgeObject = builder.getEdgeObject(edge);
      if (edgeObject != null) {
        selectedEdges.add(edgeObject);
      }
      ec.next();
    }
    return selectedEdges;
  }

  public static void navigateTo(DiagramNode node) {
    // The builder is read from the node's user data, so a node without that entry is ignored.
    DiagramBuilder builder = (DiagramBuilder)node.getUserData(Utils.GRAPH_BUILDER);
    if (builder != null) {
      GraphViewUtil.navigateTo(node, (GraphBuilder)builder);
    }
  }

  public static <T> boolean isSelectionMode(@NotNull DiagramBuilder builder) {
    return builder.getPresentation().isCategoryEnabled(CommonDiagramExtras.SELECTION_MODE);
  }

  public static <T> void removeNonSelectedDependencies(@NotNull DiagramDataModel<T> diagramDataModel) {
    removeNonSelectedDependencies(diagramDataModel, getSelectedNodes(diagramDataModel.getBuilder()));
  }

  /**
   * Does nothing on an empty selection. Otherwise it keeps only edges with at least one selected
   * endpoint, then keeps only nodes that are selected or are endpoints of a kept edge. For
   * example, with A selected and edges A→B, B→C and D→A, the edge B→C is removed, A, B and D stay,
   * and C goes. It works by mutating the collections that the model returns.
   */
  public static <T> void removeNonSelectedDependencies(@NotNull DiagramDataModel<T> diagramDataModel, @NotNull List<DiagramNode> selectedNodes) {
    if (selectedNodes.isEmpty()) {
      return;
    }
    Set<DiagramEdge<T>> edgesToRemove = diagramDataModel.getEdges().stream().filter(
      edge -> !selectedNodes.contains(edge.getSource()) && !selectedNodes.contains(edge.getTarget())).collect(Collectors.toSet());
    diagramDataModel.getEdges().removeAll(edgesToRemove);
    Set<DiagramNode> collectedNodes = ContainerUtil.newHashSet(selectedNodes);
    for (DiagramEdge<T> edge : diagramDataModel.getEdges()) {
      collectedNodes.add(edge.getTarget());
      collectedNodes.add(edge.getSource());
    }
    // Iterating over an array copy allows nodes to be removed from the live collection during the
    // loop.
    for (DiagramNode node : diagramDataModel.getNodes().toArray(new DiagramNode[0])) {
      if (!collectedNodes.contains(node)) {
        diagramDataModel.getNodes().remove(node);
      }
    }
  }

  /**
   * Takes a snapshot of the model's nodes and edges, so later model changes do not reach the
   * returned Graph. A node with no edges gets an empty iterator from the MultiMap lookups. Each
   * edge adds its target to the source's outgoing list and its source to the target's incoming
   * list.
   */
  public static <T> Graph<DiagramNode<T>> dataModelToGraph(@NotNull DiagramDataModel<T> diagramDataModel) {
    Set<DiagramNode<T>> allNodes = ContainerUtil.newHashSet();
    for (DiagramNode<T> node : diagramDataModel.getNodes()) {
      allNodes.add(node);
    }
    MultiMap<DiagramNode<T>, DiagramNode<T>> outs = new MultiMap<>();
    MultiMap<DiagramNode<T>, DiagramNode<T>> ins = new MultiMap<>();
    for (DiagramEdge<T> edge : diagramDataModel.getEdges()) {
      DiagramNode<T> source = edge.getSource();
      DiagramNode<T> target = edge.getTarget();
      outs.putValue(source, target);
      ins.putValue(target, source);
    }
    return new Graph<DiagramNode<T>>() {
      @Override
      @NotNull
      public Collection<DiagramNode<T>> getNodes() {
        return allNodes;
      }

      @Override
      @NotNull
      public Iterator<DiagramNode<T>> getIn(DiagramNode<T> n) {
        return ins.get(n).iterator();
      }

      @Override
      @NotNull
      public Iterator<DiagramNode<T>> getOut(DiagramNode<T> n) {
        return outs.get(n).iterator();
      }
    };
  }

  /**
   * A VirtualFile is used as it is, and a valid PsiElement is mapped to its file. Any other
   * object, including null, gives null, and so does an element that has no file.
   */
  @Nullable
  public static Color getFileTabBackground(@NotNull DiagramBuilder builder, Object object) {
    VirtualFile file = object instanceof VirtualFile
                         ? (VirtualFile) object
                         : object instanceof PsiElement && ((PsiElement) object).isValid()
                           ? PsiUtilCore.getVirtualFile((PsiElement) object)
                           : null;
    return file == null ? null : EditorTabPresentationUtil.getEditorTabBackgroundColor(builder.getProject(), file, null);
  }

  @Nullable
  public static Color getFileTabForeground(@NotNull DiagramBuilder builder, @NotNull Object object) {
    // Accepts a VirtualFile or a valid PsiElement, like getFileTabBackground; anything else gives null.
    VirtualFile file = object instanceof VirtualFile
                         ? (VirtualFile) object
                         : object instanceof PsiElement && ((PsiElement) object).isValid()
                           ? PsiUtilCore.getVirtualFile((PsiElement) object)
                           : null;
    // The status color may itself be null, and callers such as DiagramNodeContainer then fall back
    // to the scheme's default foreground.
    return file == null ? null : FileStatusManager.getInstance(builder.getProject()).getStatus(file).getColor();
  }
}
