package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element literal (E4X, JSX).
 */
public interface JSXmlLiteralExpression extends JSLiteralExpression, com.intellij.psi.xml.XmlTag {
  /**
   * Declared by both supertypes; one method serves both.
   */
  @Override
  String getName();

}
