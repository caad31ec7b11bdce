package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlText;

import org.jetbrains.annotations.Nullable;

/** The live-template context of JSX markup: the text content of a JSX tag. */
public final class JSXHtmlContextType {
  private JSXHtmlContextType() {
  }

  /** Whether the element is in the text of a JSX tag. */
  public static boolean isInContext(@Nullable PsiElement element) {
    // false lets the element itself count when it is the text.
    XmlText text = element == null ? null : PsiTreeUtil.getParentOfType(element, XmlText.class, false);
    // Only text directly inside a JSX literal counts. Text nested deeper does not.
    return text != null && text.getParent() instanceof JSXmlLiteralExpression;
  }
}
