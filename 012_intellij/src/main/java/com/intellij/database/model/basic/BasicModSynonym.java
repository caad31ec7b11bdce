package com.intellij.database.model.basic;

import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.Nullable;

/**
 * The three target setters ignore their values unless overridden, so the getters keep returning
 * null.
 */
public interface BasicModSynonym extends BasicSynonym, BasicModElement {
  default void setTargetSchemaName(@Nullable String targetSchemaName) {}

  default void setTargetObjectName(@Nullable String targetObjectName) {}

  default void setTargetObjectKind(@Nullable ObjectKind targetObjectKind) {}
}
