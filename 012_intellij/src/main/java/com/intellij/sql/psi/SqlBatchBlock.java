package com.intellij.sql.psi;

/**
 * Statements run as one batch (between batch separators).
 */
public interface SqlBatchBlock extends SqlCompositeElement {
}
