package com.intellij.lang.javascript.psi.stubs;

import org.jetbrains.annotations.Nullable;

/** The indexed data of an implicit element: its name and qualified name. */
public interface JSImplicitElementStructure {
  @Nullable
  String getName();

  /**
   * A null or empty qualified name keeps the element out of the symbol index (see
   * indexImplicitElement).
   */
  @Nullable
  String getQName();
}
