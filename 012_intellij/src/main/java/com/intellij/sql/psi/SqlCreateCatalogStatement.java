package com.intellij.sql.psi;

/**
 * CREATE DATABASE (a catalog).
 */
public interface SqlCreateCatalogStatement extends SqlCreateStatement {
}
