package com.intellij.lang.javascript.psi.ecma6;

/**
 * A union ("A | B") or an intersection ("A & B") type.
 */
public interface TypeScriptUnionOrIntersectionType extends TypeScriptType {
  /**
   * The operand types in source order: "A | B" gives two.
   */
  @org.jetbrains.annotations.NotNull
  TypeScriptType[] getTypes();

  boolean isUnionType();

  boolean isIntersectionType();
}
