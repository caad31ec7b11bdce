package com.intellij.sql.dialects.mssql;

import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * The key words of SQL Server that are no reserved words: the batch separator GO, TRY / CATCH
 * blocks, OUTPUT, and the sqlcmd directives (:connect, :error, :out, :setvar).
 */
public interface MssqlOptionalKeywords {
  SqlTokenType TSQL_GO = SqlTokenRegistry.getType("GO");
  /**
   * This is the same token object as TSQL_GO, so a check against either name matches.
   */
  SqlTokenType MSSQL_GO = TSQL_GO;
  SqlTokenType MSSQL_TRY = SqlTokenRegistry.getType("TRY");
  SqlTokenType MSSQL_CATCH = SqlTokenRegistry.getType("CATCH");
  SqlTokenType MSSQL_OUTPUT = SqlTokenRegistry.getType("OUTPUT");
  SqlTokenType MSSQL_CONNECT = SqlTokenRegistry.getType("CONNECT");
  SqlTokenType MSSQL_ERROR = SqlTokenRegistry.getType("ERROR");
  SqlTokenType MSSQL_OUT = SqlTokenRegistry.getType("OUT");
  SqlTokenType MSSQL_SETVAR = SqlTokenRegistry.getType("SETVAR");
  SqlTokenType MSSQL_NOCOUNT = SqlTokenRegistry.getType("NOCOUNT");
  SqlTokenType MSSQL_NVARCHAR = SqlTokenRegistry.getType("NVARCHAR");
}
