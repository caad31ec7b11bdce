/*
 * An editor action that debugs the selected SQL in a JDBC console. It is hidden unless the
 * console's data source can start a debug process. When invoked, it lets the console veto
 * execution, starts the debug process, then submits the statements as a console data request.
 */
package com.intellij.database.actions;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.debugger.SqlDebuggerUtil;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.script.ScriptModel;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DebugQueryAction extends QueryActionBase {

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Unsupported consoles hide the action entirely rather than just disabling it; only supported
    // ones fall through to the base class's enablement rules.
    if (!isSupported(e)) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    super.update(e);
  }

  private boolean isSupported(@NotNull AnActionEvent e) {
    JdbcConsole console = getConsole(e);
    return console != null && SqlDebuggerUtil.canStartDebugProcess(console.getDataSource());
  }

  @Override
  protected void invokeImpl(@Nullable JdbcConsole console, @NotNull ScriptModel<?> scriptModel) {
    if (console == null) return;
    // The console can refuse to run the statements, in which case no debug process is started.
    if (!console.beforeExecuteQueries(scriptModel)) return;

    // The debug process is started before the query request is submitted.
    SqlDebuggerUtil.startDebugProcess(console.getProject(), console.getDataSource(), console.getTitle());

    ConsoleDataRequest request = ConsoleDataRequest.newConsoleRequest(console, console.getCurrentEditor(), scriptModel, true);
    console.getMessageBus().getDataProducer().processRequest(request);
  }
}
