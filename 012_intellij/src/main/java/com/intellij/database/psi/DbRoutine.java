package com.intellij.database.psi;

import com.intellij.database.model.DasRoutine;

/**
 * A routine (procedure, function) of a data source's model as an element.
 */
public interface DbRoutine extends DbElement, DasRoutine {
}
