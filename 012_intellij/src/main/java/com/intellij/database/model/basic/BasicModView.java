package com.intellij.database.model.basic;



/**
 * A changeable view: table-like columns plus a source text, both from its parents.
 */
public interface BasicModView extends BasicView, BasicModTableOrView, BasicModSourceAware {
}
