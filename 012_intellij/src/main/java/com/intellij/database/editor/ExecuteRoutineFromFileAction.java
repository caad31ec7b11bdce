/*
 * Editor action that runs the database routine whose source is open in the current editor.
 * getActionData follows the path editor, document, file, routine, and the action is disabled if
 * any step yields nothing or the element is not a BasicRoutine. The data it returns binds the
 * routine's data source to that file, so console lookup and console runners work against the
 * console tied to the file.
 */
package com.intellij.database.editor;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.dataSource.srcStorage.DbSrcUtils;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbRoutine;
import com.intellij.database.run.actions.ChooseConsoleAction;
import com.intellij.database.run.actions.ExecuteRoutineActionBase;
import com.intellij.database.script.PersistenceConsoleProvider;
import com.intellij.database.util.DbImplUtil;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ExecuteRoutineFromFileAction extends ExecuteRoutineActionBase {

  ExecuteRoutineFromFileAction() {
    // Copies text, icon and shortcuts from the registered "DatabaseView.ExecuteRoutine" action so
    // both look the same.
    copyFrom(ActionManager.getInstance().getAction("DatabaseView.ExecuteRoutine"));
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    // Set after super.update so the action stays visible even when the base class hid it.
    e.getPresentation().setVisible(true);
  }

  @Override
  protected @NotNull ActionData getActionData(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return ActionData.DISABLED;
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    Document doc = editor == null ? null : editor.getDocument();
    VirtualFile file = doc == null ? null : FileDocumentManager.getInstance().getFile(doc);
    DbRoutine routine = file == null ? null : DbSrcUtils.findDbElement(project, file.getPath(), DbRoutine.class);
    BasicRoutine r = routine == null ? null : ObjectUtils.tryCast(DbImplUtil.unwrap(routine), BasicRoutine.class);
    // Set even when the action ends up disabled: only a routine of kind FUNCTION gets the function
    // icon, everything else, including no routine, gets the procedure icon.
    e.getPresentation().setIcon(r == null || r.getRoutineKind() != DasRoutine.Kind.FUNCTION ?
                                DatabaseIcons.ProcedureRun : DatabaseIcons.FunctionRun);
    // routine is non-null here because r was derived from it.
    return r == null ? ActionData.DISABLED : new MyData(routine.getDataSource(), r, file);
  }

  /**
   * Action data that also remembers the source file, so consoles are looked up and attached per
   * file.
   */
  private static class MyData extends FilledData {
    private final @NotNull VirtualFile myFile;

    MyData(@NotNull DbDataSource dataSource, @NotNull BasicRoutine routine, @NotNull VirtualFile file) {
      super(dataSource, routine);
      myFile = file;
    }


    @Override
    public @Nullable JdbcConsole console() {
      // Finds the console already associated with this file in the data source's project.
      return JdbcConsole.findConsole(dataSource.getProject(), myFile);
    }

    @Override
    public @NotNull List<PersistenceConsoleProvider.Runner> runners(@NotNull Consumer<JdbcConsole> consumer) {
      // Runners offered for the single data source; whichever console a runner yields is first
      // attached to this file, then passed to the caller's consumer.
      List<PersistenceConsoleProvider.Runner> list = ChooseConsoleAction.getRunners(JBIterable.of(dataSource), dataSource.getProject(), null, it -> {
        JdbcConsoleProvider.attachConsole(ObjectUtils.notNull(dataSource.getProject()), it, myFile);
        consumer.consume(it);
      });
      return list;
    }
  }
}
