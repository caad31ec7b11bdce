package com.intellij.database.model.basic;



/**
 * A changeable schema; it adds no members to BasicSchema and BasicModNamespace.
 */
public interface BasicModSchema extends BasicSchema, BasicModNamespace {
}
