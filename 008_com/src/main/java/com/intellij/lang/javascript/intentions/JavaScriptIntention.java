package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the JavaScript intentions: offered on an element of a JavaScript file (of any dialect); each intention
 * narrows where it applies.
 */
public abstract class JavaScriptIntention extends PsiElementBaseIntentionAction {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    // isKindOf accepts the dialects built on JavaScript as well; an element outside a file is
    // never offered.
    return file != null && element.getLanguage().isKindOf(JavascriptLanguage.INSTANCE);
  }
}
