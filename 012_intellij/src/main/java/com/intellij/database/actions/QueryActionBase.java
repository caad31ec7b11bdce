/*
 * Base for editor actions that run SQL statements through a database console. update decides
 * enabled and visible state from the editor, PSI file, file editor and console found in the event.
 * When a valid console exists, it instead enables only if the statements picked by the exec option
 * have a non-empty range. actionPerformed commits documents, then builds a
 * JdbcConsoleProvider.Info either from the caret position or from PSI elements selected in a
 * file-structure view, and passes it to invokeImpl. Subclasses choose whether a console is
 * required, which execution option applies, and what to do with the chosen script model.
 */
package com.intellij.database.actions;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.script.ScriptModelUtil;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.ide.impl.DataManagerImpl;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QueryActionBase extends DumbAwareAction implements Toggleable {
  @Override
  public void update(@NotNull AnActionEvent e) {
    Editor editor = CommonDataKeys.EDITOR.getData(e.getDataContext());
    PsiFile file = CommonDataKeys.PSI_FILE.getData(e.getDataContext());
    FileEditor fileEditor = PlatformDataKeys.FILE_EDITOR.getData(e.getDataContext());
    JdbcConsole console = getConsole(e);
    // Counts as usable either in a real file editor, or when no editor is in the context but the
    // focused file editor is a text editor, which is the file-structure case handled by
    // findInfoFromFileStructure.
    boolean editorOrStructurePopup = EditorUtil.isRealFileEditor(editor) ||
      editor == null && fileEditor instanceof TextEditor;
    boolean enabled = editorOrStructurePopup && JdbcConsoleProvider.isSqlAtPlace(file, editor) &&
                      (!isConsoleRequired() || console != null);
    // With a valid console, enablement depends only on the statements the exec option would pick;
    // the "selected" property reports Toggleable state and is true while the console is not idle.
    if (enabled && console != null && console.isValid()) {
      TextRange range = ScriptModelUtil.getSelectedStatementsRange(console, getExecOption());
      e.getPresentation().setEnabled(range.getLength() > 0);
      e.getPresentation().setVisible(true);
      e.getPresentation().putClientProperty("selected", !console.isIdle());
      return;
    }
    e.getPresentation().setEnabled(enabled);
    // From an action toolbar the action stays visible even when disabled.
    e.getPresentation().setVisible(enabled || e.isFromActionToolbar());
  }

  @Nullable
  protected JdbcConsole getConsole(AnActionEvent e) {
    return JdbcConsole.findConsole(e);
  }

  protected boolean isConsoleRequired() {
    return true;
  }

  @NotNull
  protected DatabaseSettings.ExecOption getExecOption() {
    return DatabaseSettings.getDefaultExecOption();
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    // Commits pending document edits so the PSI read by both lookups below matches the editor
    // text.
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    DatabaseSettings.ExecOption execOption = getExecOption();
    // Both lookups are evaluated; the caret-based result is preferred and the file-structure
    // result is used only when the first is null.
    JdbcConsoleProvider.Info info = ObjectUtils.chooseNotNull(getInfoClassic(e, execOption), findInfoFromFileStructure(e, execOption));
    if (info == null) return;
    invokeImpl(e, getConsole(e), info);
  }

  @Nullable
  public static JdbcConsoleProvider.Info getInfoClassic(@NotNull AnActionEvent e, @NotNull DatabaseSettings.ExecOption execOption) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    PsiElement at = JdbcConsoleProvider.elementAt(file, null, editor);
    if (at == null) return null;
    return JdbcConsoleProvider.findScriptModel(file, at, editor, execOption);
  }

  @Nullable
  private static JdbcConsoleProvider.Info findInfoFromFileStructure(@NotNull AnActionEvent e, @NotNull DatabaseSettings.ExecOption execOption) {
    JBIterable<PsiElement> elements = JBIterable.of(e.getData(LangDataKeys.PSI_ELEMENT_ARRAY));
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    FileEditor fileEditor = e.getData(PlatformDataKeys.FILE_EDITOR);
    // The editor comes from the file editor, not from the EDITOR key, so this path works when no
    // editor is in the data context.
    Editor editor = fileEditor instanceof TextEditor ? DataManagerImpl.validateEditor(((TextEditor)fileEditor).getEditor()) : null;
    if (file == null || elements.isEmpty() || editor == null) return null;

    Set<TextRange> set = ContainerUtil.newTroveSet();
    for (PsiElement elem : elements) {
      // A selected element from another file aborts the lookup, since the script model below is
      // built for this single file.
      if (!file.equals(elem.getContainingFile())) return null;
      set.add(elem.getTextRange());
    }

    Project project = file.getProject();
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return null;

    ScriptModel<?> model = filterRanges(SqlPsiFacade.getInstance(project).createScriptModel(file), set);
    return new JdbcConsoleProvider.Info(file, file, (EditorEx)editor, model, execOption, null);
  }

  // Keeps only the statements whose text ranges are in the given set
  private static <V> ScriptModel<V> filterRanges(ScriptModel<V> model, final Set<TextRange> set) {
    return model.rawTransform(new Function.Mono<SyntaxTraverser<V>>() {
      @Override
      public SyntaxTraverser<V> fun(SyntaxTraverser<V> s) {
        // A node is kept only if its range exactly equals a selected element's range, e.g. an
        // element at 10..40 keeps a statement at 10..40 but not one at 10..41.
        return s.regard(Conditions.compose(s.api.TO_RANGE, range -> set.contains(range)));
      }
    });
  }

  protected void invokeImpl(@NotNull AnActionEvent e, @Nullable JdbcConsole console, @NotNull JdbcConsoleProvider.Info info) {
    // The chosen model is forwarded to the abstract overload together with the console, which may
    // be null.
    JdbcConsoleProvider.chooseStatements(info, "No query found", false, model -> invokeImpl(console, model));
  }

  protected abstract void invokeImpl(@Nullable JdbcConsole console, @NotNull ScriptModel<?> scriptModel);

}
