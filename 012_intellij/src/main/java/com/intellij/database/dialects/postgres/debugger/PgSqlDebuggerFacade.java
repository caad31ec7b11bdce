package com.intellij.database.dialects.postgres.debugger;

import com.intellij.database.debugger.SqlDebuggerFacade;

/**
 * PostgreSQL's SQL debugger facade: its registration lets a console of a PostgreSQL data source start a debug session
 * (SqlDebuggerUtil.startDebugProcess).
 */
public class PgSqlDebuggerFacade implements SqlDebuggerFacade {
}
