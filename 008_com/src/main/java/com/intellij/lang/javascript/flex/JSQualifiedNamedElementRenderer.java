package com.intellij.lang.javascript.flex;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Shows a JavaScript element in a list to choose from: its name, then "(namespace)" or "(file)". */
public class JSQualifiedNamedElementRenderer<T extends JSElement> extends PsiElementListCellRenderer<T> {
  @Override
  public String getElementText(T element) {
    // A nameless element shows as empty text.
    return StringUtil.notNullize(element.getName());
  }

  @Override
  protected String getContainerText(T element, String name) {
    // The name argument is not used.
    return "(" + getContainerText(element) + ")";
  }

  /** The qualified name of a qualified named element, or null. */
  @Nullable
  public static String getQualifiedName(@NotNull PsiElement element) {
    return element instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)element).getQualifiedName() : null;
  }

  /** The namespace of the element's qualified name, else the name of its file. */
  @NotNull
  public static String getContainerText(@NotNull PsiElement element) {
    String qName = getQualifiedName(element);
    int dot = qName == null ? -1 : qName.lastIndexOf('.');
    // With dot > 0, "a.b.C" gives "a.b"; a name without a dot, or starting with one, falls back to
    // the file.
    if (dot > 0) return qName.substring(0, dot);
    PsiFile file = element.getContainingFile();
    // No file gives empty text, never null.
    return file == null ? "" : file.getName();
  }
}
