package com.intellij.lang.javascript.psi.ecma6;

/**
 * A type query ("typeof x").
 */
public interface TypeScriptTypeofType extends TypeScriptType {
  /** The text after "typeof". */
  @org.jetbrains.annotations.Nullable
  String getReferenceText();
}
