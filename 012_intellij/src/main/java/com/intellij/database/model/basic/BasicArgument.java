package com.intellij.database.model.basic;

import com.intellij.database.model.DasArgument;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicArgument extends BasicMinorObject, BasicTypedElement, BasicArrangedElement, DasArgument {
  @Override
  default @NotNull DasArgument.Direction getArgumentDirection() {
    // IN unless a subclass overrides.
    return DasArgument.Direction.IN;
  }

  default @Nullable BasicRoutine getRoutine() {
    // Null when the parent is not a routine.
    return ObjectUtils.tryCast(getParent(), BasicRoutine.class);
  }
}
