package com.intellij.lang.javascript.names;

/**
 * What a name is suggested for: it decides the default name and which names of the context are offered.
 */
public enum JSNamedEntityKind {
  /**
   * Each constant is one kind of declaration a name may be suggested for.
   */
  Variable, Parameter, Field, Function, Accessor, Class, Interface, Enum
}
