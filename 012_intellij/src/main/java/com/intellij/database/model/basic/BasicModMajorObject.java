package com.intellij.database.model.basic;



/**
 * A changeable major object; it adds no members to its two parents.
 */
public interface BasicModMajorObject extends BasicMajorObject, BasicModElement {
}
