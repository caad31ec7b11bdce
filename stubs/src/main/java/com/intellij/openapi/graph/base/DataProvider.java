// Stand-in for the host IDE's graph view API: gives a value for a holder (a node, an edge, the graph).
package com.intellij.openapi.graph.base;

public interface DataProvider {
  Object get(Object dataHolder);
}
