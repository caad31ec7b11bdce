/*
 * Gives source-aware Vertica objects a default source text length of zero.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicSourceAware;

@SuppressWarnings({"unused", "SortedImports"})
public interface VertSourceAware extends BasicSourceAware {

  @Override
  default int getSourceTextLength() {
    return 0;
  }
}
