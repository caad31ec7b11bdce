/*
 * Provides one intention action that shows and applies a single code fix suggested by the
 * TypeScript language service. Its text and availability come from a volatile State, which its
 * owner replaces through update. The refresh callback runs before getText and isAvailable read
 * that state, so the owner can reload it first. invoke takes the fix's edits for each file and
 * converts the service positions to document ranges, dropping any outside the optional limited
 * range. It then applies the edits from the end of the document backwards in one write command and
 * reformats the span they touched.
 */
package com.intellij.lang.typescript.compiler.languageService.codeFixes;

import com.intellij.CommonBundle;
import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCodeActionInfo;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptLanguageServiceFix implements IntentionAction, Iconable, LowPriorityAction, TypeScriptServiceRelatedAction {
  /**
   * Has no fix, so invoke does nothing with it. It is still non-null, so isAvailable returns true
   * and the fixed loading text is shown.
   */
  static final State LOADING = new State(null){
    @Override
    String getName() {
      return "Loading service fixes...";
    }
  };

  static class Edit {
    @NotNull final TextRange range;
    @NotNull final String text;

    Edit(@NotNull TextRange range, @NotNull String text) {
      this.range = range;
      this.text = text;
    }
  }

  /**
   * Sorts by end offset, then start offset. invoke reverses this order so later edits are applied
   * first and the offsets of earlier edits stay valid. For example, with [2,4) and [10,12),
   * [10,12) is replaced first and [2,4) still points at the original text.
   */
  private static final Comparator<Edit> CODE_EDIT_COMPARATOR = Comparator
    .comparingInt((Edit value) -> value.range.getEndOffset())
    .thenComparingInt(value -> value.range.getStartOffset());

  @NotNull
  private final Runnable myRefreshCallback;
  @Override
  public int getIndex() {
    return myIndex;
  }

  private final int myIndex;

  @Nullable
  private final TextRange myLimitedRange;

  public TypeScriptLanguageServiceFix(@NotNull Runnable refresh, int index, @Nullable TextRange limitedRange) {
    myRefreshCallback = refresh;
    myIndex = index;
    myLimitedRange = limitedRange;
  }

  @Nullable
  private volatile State myState;

  @Nls
  @NotNull
  @Override
  public String getText() {
    // The callback may replace myState. The field is read once into a local so the null check and
    // getName see the same value.
    myRefreshCallback.run();
    State state = myState;
    return StringUtil.notNullize(state == null ? "" : state.getName());
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Any non-null state, including LOADING, makes the action available. A null state hides it.
    myRefreshCallback.run();
    State state = myState;
    return state != null;
  }

  @Override
  public Icon getIcon(int flags) {
    return null;
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // Read once because update may replace the volatile field at any time.
    State state = myState;
    if (state == null) return;

    TypeScriptCodeActionInfo fix = state.fix;
    if (fix == null) return;

    for (final TypeScriptCodeActionInfo.FileCodeEdits fileCodeEdits : fix.changes) {
      final String localFilePath = LocalFilePath.getPath(fileCodeEdits.fileName);
      // Files whose name gives no local path, or that have no edits, are skipped without stopping
      // the loop.
      if (StringUtil.isEmpty(localFilePath)) continue;

      final TypeScriptCodeActionInfo.CodeEdit[] textChanges = fileCodeEdits.textChanges;
      if (textChanges == null || textChanges.length == 0) continue;

      final String systemIndependentName = FileUtil.toSystemIndependentName(localFilePath);
      final VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(systemIndependentName);
      // Returning here stops the whole invoke, but files handled in earlier iterations keep their
      // applied edits. A failed write preparation below does the same.
      if (virtualFile == null) {
        CommonRefactoringUtil.showErrorHint(project, editor, "Cannot find the file " + systemIndependentName, CommonBundle.getErrorTitle(), null);
        return;
      }
      if (!FileModificationService.getInstance().prepareVirtualFilesForWrite(project, ContainerUtil.createMaybeSingletonList(virtualFile))) {
        return;
      }
      final Document document = FileDocumentManager.getInstance().getDocument(virtualFile);

      if (document == null) continue;

      // Edits that cannot be mapped, or that fall outside myLimitedRange, become null and are
      // dropped.
      List<Edit> edits = ContainerUtil.mapNotNull(textChanges, codeEdit -> convertCodeEdit(codeEdit, document, myLimitedRange));
      final List<Edit> sortedEdits = ContainerUtil.reverse(ContainerUtil.sorted(edits, CODE_EDIT_COMPARATOR));

      // The command name comes from getText, which runs the refresh callback again.
      WriteCommandAction.runWriteCommandAction(project, getText(), null, () -> {
        // These hold the smallest start and largest end of inserted text, with -1 meaning no edit
        // was applied yet.
        int min = -1;
        int max = -1;
        final PsiManager psiManager = file.getManager();
        final PsiFile formatted = psiManager.findFile(virtualFile);

        for (Edit edit : sortedEdits) {
          final String replacement = StringUtil.convertLineSeparators(StringUtil.notNullize(edit.text));
          replaceText(document, replacement, edit.range);
          // The range of the new text starts where the old text started and is as long as the
          // replacement.
          TextRange changed = new TextRange(edit.range.getStartOffset(), edit.range.getStartOffset() + replacement.length());
          // Committed after each edit so the PSI matches the document before the next edit and the
          // reformat.
          PsiDocumentManager.getInstance(project).commitDocument(document);
          if (min == -1 || min > changed.getStartOffset()) {
            min = changed.getStartOffset();
          }
          if (max == -1 || max < changed.getEndOffset()) {
            max = changed.getEndOffset();
          }
        }

        // No reformat happens when nothing was applied or the span reaches or passes the document
        // length.
        if (min == -1 || min >= document.getTextLength()) return;
        if (max == -1 || max >= document.getTextLength() || max < min) return;
        if (formatted != null) {
          CodeStyleManager.getInstance(project).reformatText(formatted, min, max);
        }
      }, PsiFile.EMPTY_ARRAY);
    }
  }

  @Nullable
  private static Edit convertCodeEdit(TypeScriptCodeActionInfo.CodeEdit el,
                                      @NotNull Document document,
                                      @Nullable TextRange limitedRange) {
    // Maps the service's start and end positions to a document TextRange. It returns null when
    // that fails or when limitedRange does not contain the result.
    JSLanguageServiceUtil.PsiElementInfo info = TypeScriptLanguageServiceUtil.getPsiElementInfo(null, document, el.start, el.end);
    TextRange range = info == null ? null : info.getRange();
    if (range == null) return null;

    if (limitedRange != null && !limitedRange.contains(range)) {
      return null;
    }

    return new Edit(range, el.newText);
  }

  private static void replaceText(@NotNull Document document, @NotNull String text, @NotNull TextRange range) {
    // An empty range means pure insertion at its start offset.
    if (range.getLength() == 0) {
      document.insertString(range.getStartOffset(), text);
    } else {
      document.replaceString(range.getStartOffset(), range.getEndOffset(), text);
    }
  }

  /**
   * Called by the owning fix set. Passing null makes the action unavailable and gives it empty
   * text.
   */
  public void update(@Nullable State state) {
    myState = state;
  }

  /**
   * Wraps one service code action. Its name is the action's description, or null when there is no
   * action.
   */
  public static class State {
    @Nullable
    private final TypeScriptCodeActionInfo fix;

    public State(@Nullable TypeScriptCodeActionInfo fix) {
      this.fix = fix;
    }

    @Nullable
    String getName() {
      return fix == null ? null : fix.description;
    }
  }
}
