package com.intellij.lang.typescript.intentions;

import com.intellij.lang.javascript.modules.ES6ImportAction;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.typescript.psi.TypeScriptAutoImportUtil;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The import action for a TypeScript place (or an element of a declared TypeScript module): the import is made as
 * TypeScript does (an import of the declared module by its name, else an ES6 import of the file).
 */
public class TypeScriptImportAction extends ES6ImportAction {
  public TypeScriptImportAction(@Nullable Editor editor, @Nullable PsiElement context, @Nullable String name,
                                @NotNull ImportElementFilter filter) {
    super(editor, context, name, filter);
  }

  @Override
  protected void runAction(@Nullable Editor editor, @NotNull String name, @NotNull JSElement elementToImport, @NotNull PsiElement place) {
    // Adding the import edits the file, so it runs in a write action; TypeScriptAutoImportUtil
    // picks the module name or the file import.
    WriteAction.run(() -> TypeScriptAutoImportUtil.addImportStatement(editor, name, elementToImport, place));
  }
}
