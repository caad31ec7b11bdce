package com.intellij.database.model.basic;



/**
 * A changeable schema object; it adds no members to its two parents.
 */
public interface BasicModSchemaObject extends BasicSchemaObject, BasicModElement {
}
