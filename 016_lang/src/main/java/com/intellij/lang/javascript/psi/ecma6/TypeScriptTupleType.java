package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;

import org.jetbrains.annotations.NotNull;

/**
 * A tuple type ("[string, number?]"), readonly when its attribute list says so.
 */
public interface TypeScriptTupleType extends TypeScriptType, JSAttributeListOwner {
  /**
   * In source order. For "[string, number?]", getOptionalStart gives 1, and elements from index 1
   * on are optional.
   */
  @NotNull
  TypeScriptType[] getElements();

  /** The index of the first optional element, -1 when none is optional. */
  int getOptionalStart();
}
