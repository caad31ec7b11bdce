package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicModConstraint;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchemaObject;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModConstraint kinds share.
 */
public interface AseModConstraint extends AseConstraint, BasicModConstraint, BasicModSchemaObject, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * Setters for the shared constraint values. colNames must not be null, and an empty list is the
   * default that foreign keys leave out of export.
   */
  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  void setDeferrable(boolean deferrable);

  void setInitiallyDeferred(boolean initiallyDeferred);

  void setObjectId(long objectId);
}
