package com.intellij.lang.javascript.psi.types;

/** An intersection type, "a & b": a value of all the member types at once. */
public interface JSIntersectionType extends JSUnionOrIntersectionType {
}
