package com.intellij.database.run.actions;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.SqlLanguageDialect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the call script of a routine as a statement of the console (its result sets, update counts and errors shown there), as
 * the console runs the statements of its editor; registered for the DBMSs whose generated call runs as it is.
 */
public class RoutineExecutionHelper implements ExecuteRoutineActionBase.ExecutionHelper {
  @Override
  public @Nullable DataRequest makeRequest(@NotNull Project project,
                                           @NotNull LocalDataSource localDataSource,
                                           @NotNull DataRequest.OwnerEx owner,
                                           @NotNull String script,
                                           @NotNull SqlLanguageDialect dialect,
                                           @NotNull BasicRoutine routine,
                                           @Nullable SearchPath searchPath) {
    // Only the owner and the script shape the request. The project, data source, dialect, routine
    // and search path are ignored, and the request always gets fresh constraints. Although the
    // method is declared nullable, it never returns null here.
    return new ConsoleDataRequest(owner, script, DataRequest.newConstraints(), null, false, false);
  }
}
