// Stand-in for the host IDE's graph view API: how a builder's nodes look: their realizers, popup menus and tooltips.
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.graph.view.NodeRealizer;

public interface GraphPresentationModel<N, E> {
  NodeRealizer getNodeRealizer(N node);

  DefaultActionGroup getNodeActionGroup(N node);

  String getNodeTooltip(N node);
}
