package com.intellij.lang.javascript.psi.stubs;

import org.jetbrains.annotations.NotNull;

/** An implicit element that carries the structure the indexes are told its keys from. */
public interface JSIndexableImplicitElement extends JSImplicitElement {
  /**
   * Never null, because indexImplicitElement reads the qualified name from it.
   */
  @NotNull
  JSImplicitElementStructure getStructure();
}
