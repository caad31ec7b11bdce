package com.intellij.database.model.basic;



/**
 * A view: table-like columns plus a source text, both from its parents.
 */
public interface BasicView extends BasicTableOrView, BasicSourceAware {
}
