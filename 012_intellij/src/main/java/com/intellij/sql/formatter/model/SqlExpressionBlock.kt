package com.intellij.sql.formatter.model

/**
 * A block of an expression.
 */
interface SqlExpressionBlock
