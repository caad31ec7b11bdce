package com.intellij.database.model.basic;



/**
 * A changeable table; it adds no members to its two parents.
 */
public interface BasicModTable extends BasicTable, BasicModTableOrView {
}
