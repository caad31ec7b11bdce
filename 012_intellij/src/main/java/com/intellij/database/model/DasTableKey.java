package com.intellij.database.model;

public interface DasTableKey extends DasConstraint {
  /**
   * False for every other key the table has, such as unique ones.
   */
  boolean isPrimary();
}
