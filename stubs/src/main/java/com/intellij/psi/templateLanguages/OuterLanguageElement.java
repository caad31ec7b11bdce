// Stand-in for the host IDE's platform: a piece of a template language's file that belongs to the outer (template) language.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;

public interface OuterLanguageElement extends PsiElement {
}
