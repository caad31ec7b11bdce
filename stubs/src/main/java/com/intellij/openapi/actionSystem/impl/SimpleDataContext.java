// Stand-in for the host IDE's platform: a data context with one value of its own over a parent context.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.DataContext;

public final class SimpleDataContext {
  private SimpleDataContext() { }

  public static DataContext getSimpleContext(String dataId, Object data, DataContext parent) {
    return id -> dataId.equals(id) ? data : parent == null ? null : parent.getData(id);
  }
}
