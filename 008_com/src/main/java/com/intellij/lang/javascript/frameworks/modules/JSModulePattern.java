package com.intellij.lang.javascript.frameworks.modules;

import org.jetbrains.annotations.NotNull;

/**
 * A pattern of module names: a name, or a name with one "*" standing for any part; one that may start a name matches
 * any name it begins.
 */
public interface JSModulePattern {
  @NotNull
  String getPattern();

  /**
   * true: the pattern also matches every name it is a start of.
   */
  boolean canStartWith();
}
