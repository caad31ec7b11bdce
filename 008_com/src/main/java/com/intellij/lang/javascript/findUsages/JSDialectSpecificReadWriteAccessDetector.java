package com.intellij.lang.javascript.findUsages;

/**
 * The read/write access detection of a dialect.
 */
public interface JSDialectSpecificReadWriteAccessDetector {
}
