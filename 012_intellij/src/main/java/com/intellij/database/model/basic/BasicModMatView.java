package com.intellij.database.model.basic;



/**
 * A changeable BasicMatView; all of its members come from its two parents.
 */
public interface BasicModMatView extends BasicMatView, BasicModView {
}
