package com.intellij.database.debugger;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.sql.SqlFileType;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Expressions of a SQL debug session (breakpoint conditions, watches) are SQL.
 */
public class SqlDebuggerEditorsProvider extends XDebuggerEditorsProvider {
  @NotNull
  @Override
  public FileType getFileType() {
    // Debugger expression editors are parsed as SQL.
    return SqlFileType.INSTANCE;
  }
}
