package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

/**
 * A synonym: another name for an object.
 */
public interface DasSynonym extends DasObject {
  /**
   * The object the synonym stands for, when it can be found.
   */
  @Nullable DasObject resolveTarget();
}
