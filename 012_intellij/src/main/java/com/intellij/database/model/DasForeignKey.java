package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

public interface DasForeignKey extends DasConstraint {
  /**
   * The referenced table, when it can be found.
   */
  @Nullable DasTable getRefTable();
}
