package com.intellij.database.model.basic;



/**
 * Adds nothing over a view, so view handling applies.
 */
public interface BasicMatView extends BasicView {
}
