package com.intellij.sql.dialects.sybase;

import com.intellij.sql.dialects.mssql.MssqlLexer;
import com.intellij.sql.psi.impl.lexer._MssqlLexer;

/**
 * The lexer of Sybase ASE: the Transact-SQL scanner it shares with SQL Server ([names], @variables, #temporary tables),
 * with Sybase's keywords.
 */
public class SybaseLexer extends MssqlLexer {
  public SybaseLexer() {
    // A new Transact-SQL scanner for each lexer, read with Sybase's token classes.
    super(SybaseDialect.LazyData.ourClasses, new _MssqlLexer());
  }
}
