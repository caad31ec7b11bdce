package com.intellij.sql.dialects.vertica;

/**
 * Merges reserved and optional Vertica keyword tokens under one type.
 */
public interface VerticaTokens extends VerticaReservedKeywords, VerticaOptionalKeywords {}
