package com.intellij.database.model.basic;



/**
 * A changeable column of a table-like element, both typed and arranged.
 */
public interface BasicModLikeColumn extends BasicLikeColumn, BasicModTypedElement, BasicModArrangedElement {
}
