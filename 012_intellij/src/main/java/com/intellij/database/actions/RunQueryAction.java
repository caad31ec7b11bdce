/*
 * Runs the selected SQL with one of the configured execution options; Alt1, Alt2 and Alt3 bind
 * indexes 1 to 3. No console is required: without one, runners for the Info are offered through
 * the intention action, and with one, the query runs in it directly.
 */
package com.intellij.database.actions;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.intentions.RunQueryInConsoleIntentionAction;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunQueryAction extends QueryActionBase {
  private final int myIndex;

  public static class Alt1 extends RunQueryAction { public Alt1() { super(1); } }

  public static class Alt2 extends RunQueryAction { public Alt2() { super(2); } }

  public static class Alt3 extends RunQueryAction { public Alt3() { super(3); } }

  RunQueryAction(int index) {myIndex = index;}

  @Override
  protected boolean isConsoleRequired() {
    return false;
  }

  @Override
  @NotNull
  protected DatabaseSettings.ExecOption getExecOption() {
    // The index is 1-based, so Alt2 reads execOptions.get(1).
    return DatabaseSettings.getSettings().execOptions.get(myIndex - 1);
  }

  @Override
  protected void invokeImpl(@NotNull AnActionEvent e, JdbcConsole console, @NotNull JdbcConsoleProvider.Info info) {
    // Both branches skip chooseStatements, so the ScriptModel overload below is never reached from
    // here.
    if (console == null) {
      RunQueryInConsoleIntentionAction.chooseAndRunRunners(JdbcConsoleProvider.getRunners(info, false), info.editor, e);
    }
    else {
      JdbcConsoleProvider.doRunQueryInConsole(console, info);
    }
  }

  @Override
  protected void invokeImpl(@Nullable JdbcConsole console, @NotNull ScriptModel<?> scriptModel) {
    throw new UnsupportedOperationException();
  }
}
