package com.intellij.sql.psi;

/**
 * Marks an element type whose elements are commands of a client tool (psql, sqlcmd, SQL*Plus, a
 * delimiter change) rather than statements the server runs.
 */
public interface IsExternal {
}
