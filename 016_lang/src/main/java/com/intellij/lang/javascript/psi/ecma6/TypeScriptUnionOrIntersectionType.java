package com.intellij.lang.javascript.psi.ecma6;

/**
 * A union ("A | B") or an intersection ("A & B") type.
 */
public interface TypeScriptUnionOrIntersectionType extends TypeScriptType {
  boolean isUnionType();

  boolean isIntersectionType();
}
