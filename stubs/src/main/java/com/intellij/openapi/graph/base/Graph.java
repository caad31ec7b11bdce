// Stand-in for the host IDE's graph view API: a graph of nodes and edges, with the data providers keyed by name that the graph's
// users look up (the project, the builder).
package com.intellij.openapi.graph.base;

import java.util.HashMap;
import java.util.Map;

public abstract class Graph {
  private final Map<Object, DataProvider> myDataProviders = new HashMap<>();

  public void addDataProvider(Object providerKey, DataProvider provider) { myDataProviders.put(providerKey, provider); }

  /** The provider of the key, or null. */
  public DataProvider getDataProvider(Object providerKey) { return myDataProviders.get(providerKey); }

  public abstract NodeCursor nodes();

  public abstract EdgeCursor edges();
}
