package com.intellij.database.psi;

import com.intellij.database.model.PsiTable;

/**
 * A table of a data source's model as an element.
 */
public interface DbTable extends DbElement, PsiTable {
}
