package com.intellij.database.model.basic;

import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.Nullable;

/**
 * A synonym names its target by schema, name and kind; all three are null by default.
 */
public interface BasicSynonym extends BasicMajorObject {
  default @Nullable String getTargetSchemaName() {
    return null;
  }

  default @Nullable String getTargetObjectName() {
    return null;
  }

  default @Nullable ObjectKind getTargetObjectKind() {
    return null;
  }
}
