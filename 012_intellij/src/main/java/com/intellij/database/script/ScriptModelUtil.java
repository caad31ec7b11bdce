package com.intellij.database.script;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers over the statements of a console's script.
 */
public final class ScriptModelUtil {
  /**
   * A statement's text as written.
   */
  public static final Function<ScriptModel.StatementIt<?>, String> TO_TEXT = it -> it.text(new ParametersStorage(), Conditions.alwaysTrue());

  private ScriptModelUtil() { }

  /**
   * The range the statements the option picks at the console editor's caret (or selection) cover; empty when none.
   */
  @NotNull
  public static TextRange getSelectedStatementsRange(@NotNull JdbcConsole console, @NotNull DatabaseSettings.ExecOption option) {
    Editor editor = console.getEditor();
    PsiFile file = PsiDocumentManager.getInstance(console.getProject()).getPsiFile(editor.getDocument());
    // Without a PSI file for the editor's document nothing is picked, and the result is the empty
    // range.
    JdbcConsoleProvider.Info info = file == null ? null
      : JdbcConsoleProvider.findScriptModel(file, JdbcConsoleProvider.elementAt(file, null, editor), editor, option);
    TextRange result = null;
    if (info != null) {
      // The union runs from the first start to the last end, gaps included; e.g. 0-10 and 20-30
      // give 0-30.
      for (TextRange range : info.model.ranges()) result = result == null ? range : result.union(range);
    }
    return result == null ? TextRange.EMPTY_RANGE : result;
  }
}
