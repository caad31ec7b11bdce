package com.intellij.database.model;

public interface DasIndex extends DasTableChild {
  boolean isUnique();
}
