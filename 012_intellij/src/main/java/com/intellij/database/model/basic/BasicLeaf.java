package com.intellij.database.model.basic;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.Family;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element with no children.
 */
public interface BasicLeaf extends BasicElement {
  @Override
  default @NotNull List<? extends Family<? extends @NotNull BasicElement>> getFamilies() {
    // Empty on every query, so nothing can be added beneath a leaf.
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable Family<? extends @NotNull BasicElement> familyOf(@NotNull ObjectKind kind) {
    // Null for every kind, which makes any child lookup fail.
    return null;
  }
}
