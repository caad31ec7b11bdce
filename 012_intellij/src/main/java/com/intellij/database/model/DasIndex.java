package com.intellij.database.model;

public interface DasIndex extends DasTableChild {
  boolean isUnique();

  /**
   * The order an index keeps a column's values in.
   */
  enum Sorting { ASC, DESC }
}
