package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Base of the fixes that create what an unresolved name names; here the helpers they share. */
public abstract class BaseCreateFix {
  /** What a qualifier stands for, where the created declaration goes (a module, a file): what it resolves to. */
  @Nullable
  public static PsiElement resolveScopeFromQualifier(@NotNull JSReferenceExpression qualifier) {
    return qualifier.resolve();
  }

  /** Whether the element is in an export declaration without a "from" clause ("export { A }"), which exports a local name. */
  public static boolean isExportWithoutFrom(@Nullable PsiElement element) {
    ES6ExportDeclaration declaration = PsiTreeUtil.getParentOfType(element, ES6ExportDeclaration.class, false);
    return declaration != null && declaration.getFromClause() == null;
  }

  /** Puts the caret at the offset of the file, in the editor given when it shows that file, else in the file's editor. */
  public static void navigate(@NotNull Project project, @NotNull Editor editor, int offset, @Nullable VirtualFile file) {
    Editor target = editor;
    if (file != null && !file.equals(FileDocumentManager.getInstance().getFile(editor.getDocument()))) {
      for (FileEditor fileEditor : FileEditorManager.getInstance(project).openFile(file, true)) {
        if (fileEditor instanceof TextEditor) target = ((TextEditor)fileEditor).getEditor();
      }
    }
    target.getCaretModel().moveToOffset(offset);
  }
}
