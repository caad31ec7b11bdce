package com.intellij.database.model.basic;



/**
 * A changeable user-defined type; it adds no members to its two parents.
 */
public interface BasicModUserDefinedType extends BasicUserDefinedType, BasicModElement {
}
