package com.intellij.database.model.basic;



/**
 * A changeable database; it adds no members to its two parents.
 */
public interface BasicModDatabase extends BasicDatabase, BasicModNamespace {
}
