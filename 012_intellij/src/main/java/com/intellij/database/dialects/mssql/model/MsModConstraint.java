package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModConstraint;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchemaObject;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModConstraint kinds share.
 */
public interface MsModConstraint extends MsConstraint, MsModSchemaObject, BasicModConstraint, BasicModSchemaObject, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * The setters repeat those of the Ms and Basic parents, so a constraint can be edited through
   * this one type.
   */
  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  /**
   * Deferrable and initially-deferred are set independently, and nothing here ties one to the
   * other.
   */
  void setDeferrable(boolean deferrable);

  void setInitiallyDeferred(boolean initiallyDeferred);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);
}
