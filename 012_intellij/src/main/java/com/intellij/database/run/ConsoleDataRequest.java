package com.intellij.database.run;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.script.ScriptModelUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A statement the user runs from a console: with the kind of result it is expected to give (a table type for a
 * query), whether it runs without the safety checks, and whether it may change the current schema.
 */
public class ConsoleDataRequest extends DataRequest.QueryRequest {
  /**
   * Null when no particular kind of result is expected.
   */
  @Nullable public final Object resultType;
  public final boolean force;
  private final boolean myExecutionStopper;

  public ConsoleDataRequest(@NotNull DataRequest.Owner owner,
                            @NotNull String query,
                            @NotNull DataRequest.Constraints constraints,
                            @Nullable Object resultType,
                            boolean force,
                            boolean executionStopper) {
    super(owner, query, constraints);
    this.resultType = resultType;
    this.force = force;
    myExecutionStopper = executionStopper;
  }

  /**
   * The request that runs the script's statements (one after the other, as one text) in the console; the editor is the one they
   * come from.
   */
  public static @NotNull ConsoleDataRequest newConsoleRequest(@NotNull JdbcConsole console,
                                                              @NotNull Editor editor,
                                                              @NotNull ScriptModel<?> scriptModel,
                                                              boolean force) {
    // Statements are joined with ";\n" into one text, so "select 1" and "select 2" become "select
    // 1;\nselect 2".
    String query = StringUtil.join(scriptModel.statements().transform(ScriptModelUtil.TO_TEXT).toList(), ";\n");
    // Expects no particular result type and is not an execution stopper; the constraints are fresh
    // defaults.
    return new ConsoleDataRequest(console, query, DataRequest.newConstraints(), null, force, false);
  }

  /**
   * Whether the statement may change the session's state (the current schema), so the search path is read again after it.
   */
  public boolean isExecutionStopper() {
    return myExecutionStopper;
  }
}
