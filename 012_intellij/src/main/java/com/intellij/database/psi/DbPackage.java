package com.intellij.database.psi;

/**
 * A package (a DBMS's group of routines and types with its specification and body) of a data source's model as an
 * element.
 */
public interface DbPackage extends DbElement {
}
