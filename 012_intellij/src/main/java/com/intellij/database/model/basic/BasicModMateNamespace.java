package com.intellij.database.model.basic;



/**
 * A changeable BasicMateNamespace; it adds no members of its own.
 */
public interface BasicModMateNamespace extends BasicMateNamespace, BasicModNamespace {
}
