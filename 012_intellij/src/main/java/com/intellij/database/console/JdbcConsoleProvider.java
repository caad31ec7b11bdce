package com.intellij.database.console;

import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.script.PersistenceConsoleProvider;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the statements an execute action runs in a SQL editor and where they run: the console attached to the file, else a
 * data source of the project (its DataSourceStorage; a console of it is then attached to the file).
 */
public final class JdbcConsoleProvider extends PersistenceConsoleProvider {
  /**
   * Only the static members are used, so no instance is ever made.
   */
  private JdbcConsoleProvider() { }

  /**
   * The console attached to the file of the project, if any.
   */
  public static @Nullable JdbcConsole getAttachedConsole(@NotNull Project project, @Nullable VirtualFile file) {
    return JdbcConsole.findConsole(project, file);
  }

  /**
   * Attaches the console to the file of the project: the statements of the file then run in it.
   */
  public static void attachConsole(@NotNull Project project, @NotNull JdbcConsole console, @NotNull VirtualFile file) {
    console.attachTo(file);
  }

  /**
   * What to run: the statements of the file picked at the editor's caret or selection.
   */
  public static class Info {
    public final PsiFile originalFile;
    public final PsiFile file;
    public final Editor editor;
    public final ScriptModel<?> model;
    public final DatabaseSettings.ExecOption execOption;
    /**
     * The console the statements are meant for, else null (the user picks where they run).
     */
    public final JdbcConsole console;

    public Info(@NotNull PsiFile originalFile, @NotNull PsiFile file, @Nullable Editor editor, @NotNull ScriptModel<?> model,
                @NotNull DatabaseSettings.ExecOption execOption, @Nullable JdbcConsole console) {
      this.originalFile = originalFile;
      this.file = file;
      this.editor = editor;
      this.model = model;
      this.execOption = execOption;
      this.console = console;
    }
  }

  /**
   * Whether the file is SQL (the editor's statements can run).
   */
  public static boolean isSqlAtPlace(@Nullable PsiFile file, @Nullable Editor editor) {
    return file instanceof SqlFile;
  }

  /**
   * The element at the range's start, else at the editor's caret (the one before the caret at the end of the file).
   */
  @Nullable
  public static PsiElement elementAt(@Nullable PsiFile file, @Nullable TextRange range, @Nullable Editor editor) {
    if (file == null) return null;
    // The range start wins over the caret; with neither, the search starts at offset 0.
    int offset = range != null ? range.getStartOffset() : editor != null ? editor.getCaretModel().getOffset() : 0;
    PsiElement element = file.findElementAt(offset);
    // At the end of the file there is no element at the offset, so the one just before it is
    // taken. In a 10-character file with the caret at 10, the element at 9 is returned. At offset
    // 0 a null stays null.
    return element == null && offset > 0 ? file.findElementAt(offset - 1) : element;
  }

  /**
   * The statements to run: those the editor's selection touches, else those the option picks at the element (the statement
   * holding it or, between statements, the one before it).
   */
  @Nullable
  public static Info findScriptModel(@NotNull PsiFile file, @NotNull PsiElement at, @Nullable Editor editor,
                                     @NotNull DatabaseSettings.ExecOption option) {
    ScriptModel<PsiElement> script = SqlPsiFacade.getInstance(file.getProject()).createScriptModel(file);
    List<TextRange> ranges = script.ranges().toList();
    Set<TextRange> picked = new HashSet<>();
    if (editor != null && editor.getSelectionModel().hasSelection()) {
      TextRange selection = new TextRange(editor.getSelectionModel().getSelectionStart(), editor.getSelectionModel().getSelectionEnd());
      for (TextRange range : ranges) {
        // A strict intersection leaves out statements that only touch the selection at a boundary.
        // A statement at 0..10 and a selection at 10..15 do not intersect.
        if (range.intersectsStrict(selection)) picked.add(range);
      }
    }
    else {
      int offset = at.getTextRange().getStartOffset();
      // The last statement starting at or before the offset is chosen. With statements starting at
      // 0, 20 and 40 and an offset of 25, the index is 1.
      int index = -1;
      for (int i = 0; i < ranges.size(); i++) {
        if (ranges.get(i).getStartOffset() <= offset) index = i;
      }
      // An offset before the first statement falls to that statement. An empty script keeps -1, so
      // nothing is picked.
      if (index < 0 && !ranges.isEmpty()) index = 0;
      if (index >= 0) {
        // With 3 statements and index 1: STATEMENT picks [1], SCRIPT picks [0..2], and any other
        // option picks [1..2].
        int end = option == DatabaseSettings.ExecOption.STATEMENT ? index + 1 : ranges.size();
        int start = option == DatabaseSettings.ExecOption.SCRIPT ? 0 : index;
        picked.addAll(ranges.subList(start, end));
      }
    }
    // The model keeps only statements whose range is in the picked set, which relies on TextRange
    // equality by offsets.
    ScriptModel<PsiElement> model = script.rawTransform(s -> s.regard(Conditions.compose(s.api.TO_RANGE, picked::contains)));
    // With no console, the user chooses among the runners.
    return new Info(file, file, editor, model, option, null);
  }

  /**
   * Passes the statements of the info to the consumer; with none, tells the user so.
   */
  public static void chooseStatements(@NotNull Info info, @NotNull String noneMessage, boolean firstOnly,
                                      @NotNull Consumer<ScriptModel<?>> consumer) {
    List<TextRange> ranges = info.model.ranges().toList();
    if (ranges.isEmpty()) {
      // The consumer is not called when there are no statements.
      Notifications.Bus.notify(new Notification("Database", noneMessage, "", NotificationType.WARNING), info.file.getProject());
      return;
    }
    TextRange first = ranges.get(0);
    // firstOnly keeps only the statements whose range equals the first range, in the model's
    // order.
    consumer.consume(firstOnly ? info.model.rawTransform(s -> s.regard(Conditions.compose(s.api.TO_RANGE, first::equals))) : info.model);
  }

  /**
   * Where the statements can run: the console attached to the file, then (unless only consoles are asked for) each data source
   * of the project, in a new console attached to the file.
   */
  @NotNull
  public static List<Runner> getRunners(@NotNull Info info, boolean consolesOnly) {
    List<Runner> runners = new ArrayList<>();
    Project project = info.file.getProject();
    VirtualFile file = info.file.getVirtualFile();
    // The attached console comes first in the list, and only while it is still valid.
    if (info.console != null && info.console.isValid()) {
      runners.add(new Runner(info.console.getDataSource().getName()) {
        @Override
        public void run() {
          doRunQueryInConsole(info.console, info);
        }
      });
    }
    // A data source runner needs a file and an editor to attach a new console to.
    if (consolesOnly || file == null || info.editor == null) return runners;
    for (LocalDataSource dataSource : DataSourceStorage.getProjectStorage(project).getDataSources()) {
      runners.add(new Runner(dataSource.getName()) {
        @Override
        public void run() {
          // The console is made and attached only when this runner runs, not when the list is
          // built.
          doRunQueryInConsole(JdbcConsole.attach(project, dataSource, file, info.editor), info);
        }
      });
    }
    return runners;
  }

  /**
   * Runs the info's statements in the console.
   */
  public static void doRunQueryInConsole(@NotNull JdbcConsole console, @NotNull Info info) {
    console.execute(info.model);
  }
}
