package com.intellij.lang.javascript.psi.types;

/** A union type, "a | b": a value of any one of the member types. */
public interface JSUnionType extends JSUnionOrIntersectionType {
  /** Whether one of the members is "any", which makes the whole union accept everything. */
  boolean isAnyType();
}
