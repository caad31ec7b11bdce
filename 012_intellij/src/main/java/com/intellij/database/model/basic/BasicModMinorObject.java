package com.intellij.database.model.basic;



/**
 * A changeable minor object; it adds no members to its two parents.
 */
public interface BasicModMinorObject extends BasicMinorObject, BasicModElement {
}
