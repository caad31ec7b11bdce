package com.intellij.lang.javascript.psi.stubs;

/**
 * The stored form of indexing data.
 */
public class JSElementIndexingDataStructure {
}
