// Stand-in for the host IDE's platform: a language's handler of Refactor | Inline (extension point inlineActionHandler).
package com.intellij.lang.refactoring;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class InlineActionHandler {
  public static final ExtensionPointName<InlineActionHandler> EP_NAME = ExtensionPointName.create("com.intellij.inlineActionHandler");

  /**
   * Gives true here for every language; in the platform, isEnabledForLanguage is abstract.
   */
  public boolean isEnabledForLanguage(Language l) { return true; }

  public abstract boolean canInlineElement(PsiElement element);

  public abstract void inlineElement(Project project, Editor editor, PsiElement element);
}
