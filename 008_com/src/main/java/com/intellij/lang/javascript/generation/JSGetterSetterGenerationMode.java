package com.intellij.lang.javascript.generation;

/**
 * Which accessor of a property is generated.
 */
public enum JSGetterSetterGenerationMode {
  /**
   * Declaration order fixes ordinal(): Getter is 0, Setter is 1.
   */
  Getter, Setter
}
