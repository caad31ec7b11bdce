package com.intellij.database.model;

/**
 * A key, foreign key, check or index: a rule over columns of a table.
 */
public interface DasConstraint extends DasTableChild {
}
