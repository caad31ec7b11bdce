package com.intellij.sql.psi;

import com.intellij.database.model.DasObject;

/**
 * A CREATE INDEX statement: the index it defines.
 */
public interface SqlCreateIndexStatement extends SqlCreateStatement, DasObject {
}
