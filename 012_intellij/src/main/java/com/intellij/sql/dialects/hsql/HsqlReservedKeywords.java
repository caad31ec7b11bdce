package com.intellij.sql.dialects.hsql;

import com.intellij.sql.dialects.generic.GenericReservedKeywords;

/**
 * The reserved words of HSQLDB: those of standard SQL.
 */
public interface HsqlReservedKeywords extends GenericReservedKeywords {
}
