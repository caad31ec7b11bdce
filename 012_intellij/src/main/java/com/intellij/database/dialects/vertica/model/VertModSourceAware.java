/*
 * Narrows the source-aware model to expose a setter for source text length.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicModSourceAware;

public interface VertModSourceAware extends VertSourceAware, BasicModSourceAware {
  @Override void setSourceTextLength(int value);
}
