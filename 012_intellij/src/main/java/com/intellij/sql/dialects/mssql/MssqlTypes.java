package com.intellij.sql.dialects.mssql;

/**
 * Every type of the SQL Server dialect in one place: its element types and its keyword tokens.
 */
public interface MssqlTypes extends MssqlElementTypes.All, MssqlTokens {
}
