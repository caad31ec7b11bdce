package com.intellij.sql.psi;

/**
 * An interval literal: INTERVAL 'value' unit (or INTERVAL expression unit).
 */
public interface SqlIntervalLiteralExpression extends SqlExpression {
}
