/*
 * Declares the editable contract for Vertica table-like elements, adding a nullable comment setter
 * and a temporary flag to the generic table-or-view, identified and named contracts.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;

import org.jetbrains.annotations.Nullable;

public interface VertModLikeTable extends VertLikeTable, BasicModTableOrView, BasicModIdentifiedElement, BasicModNamedElement {
  @Override
  void setComment(@Nullable String comment);

  void setTemporary(boolean temporary);
}
