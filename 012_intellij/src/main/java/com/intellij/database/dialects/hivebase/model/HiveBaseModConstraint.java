package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.basic.BasicModConstraint;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchemaObject;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModConstraint kinds share.
 */
public interface HiveBaseModConstraint extends HiveBaseConstraint, BasicModConstraint, BasicModSchemaObject, BasicModNamedElement {
  /**
   * Replaces the constraint's column names; the list is never null, so an empty list stands for no
   * columns.
   */
  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);
}
