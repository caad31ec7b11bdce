package com.intellij.database.model.basic;



/**
 * A user-defined type; it adds no members to BasicMajorObject.
 */
public interface BasicUserDefinedType extends BasicMajorObject {
}
