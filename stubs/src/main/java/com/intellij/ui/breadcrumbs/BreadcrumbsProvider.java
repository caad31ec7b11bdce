// Stand-in for the host IDE's platform: what a language shows in the editor's breadcrumbs (the elements around the caret, innermost
// last): which of the elements up the tree are crumbs, each one's text and tooltip, the element above one, its context menu's actions.
package com.intellij.ui.breadcrumbs;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;
import javax.swing.Action;

public interface BreadcrumbsProvider {
  ExtensionPointName<BreadcrumbsProvider> EP_NAME = ExtensionPointName.create("com.intellij.breadcrumbsInfoProvider");

  Language[] getLanguages();

  boolean acceptElement(PsiElement element);

  String getElementInfo(PsiElement element);

  default String getElementTooltip(PsiElement element) { return null; }

  default PsiElement getParent(PsiElement element) { return element.getParent(); }

  default List<? extends Action> getContextActions(PsiElement element) { return Collections.emptyList(); }

  /** The registered provider of the language (or of a language it is a dialect of), or null. */
  static BreadcrumbsProvider forLanguage(Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (BreadcrumbsProvider provider : EP_NAME.getExtensionList()) {
        for (Language supported : provider.getLanguages()) if (supported == l) return provider;
      }
    }
    return null;
  }
}
