// Stand-in for the host IDE's diagram framework: data providers of the graph library that give one value for every holder.
package com.intellij.diagram;

import com.intellij.openapi.graph.base.DataProvider;

public final class DataProviderFactory {
  private DataProviderFactory() { }

  /**
   * The holder is ignored: every lookup gives the same value, null included.
   */
  public static DataProvider create(Object value) { return dataHolder -> value; }
}
