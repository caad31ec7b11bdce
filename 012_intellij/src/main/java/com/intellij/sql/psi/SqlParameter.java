package com.intellij.sql.psi;

/**
 * A parameter of a prepared query (?, :name, $1): a reference whose value is given when the statement runs.
 */
public interface SqlParameter extends SqlReferenceExpression {
}
