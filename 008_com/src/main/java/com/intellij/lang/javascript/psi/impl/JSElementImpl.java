package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the elements of the JavaScript tree that have no stub (the node is its own element): the
 * language is the dialect of the element's context, and a JavaScript visitor is led to the element's
 * own visit method.
 */
public class JSElementImpl extends CompositePsiElement implements JSElement {
  public JSElementImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @NotNull
  @Override
  public Language getLanguage() {
    // The language is worked out from the element's context on every call, not stored.
    return DialectDetector.calculateJSLanguage(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not JavaScript visitors get the generic visitElement.
    if (visitor instanceof JSElementVisitor) {
      accept((JSElementVisitor)visitor);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /** Leads the JavaScript visitor to this kind's visit method. */
  protected void accept(@NotNull JSElementVisitor visitor) {
    // This is the default for kinds that do not override it with their own visit method.
    visitor.visitJSElement(this);
  }

  /** The first child element of the class. */
  protected <T> T findChildByClass(@NotNull Class<T> aClass) {
    // Children are scanned in source order and the first match is returned; null when none match.
    for (com.intellij.lang.ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      com.intellij.psi.PsiElement psi = child.getPsi();
      if (aClass.isInstance(psi)) return aClass.cast(psi);
    }
    return null;
  }

  /** The child elements of the class, in order. */
  @SuppressWarnings("unchecked")
  protected <T> T[] findChildrenByClass(@NotNull Class<T> aClass) {
    java.util.List<T> result = new java.util.ArrayList<>();
    for (com.intellij.lang.ASTNode child = getFirstChildNode(); child != null; child = child.getTreeNext()) {
      com.intellij.psi.PsiElement psi = child.getPsi();
      if (aClass.isInstance(psi)) result.add(aClass.cast(psi));
    }
    // The array is created with the real element class, so callers get a true T[]. It is empty
    // when nothing matches.
    return result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }

  @Override
  public String toString() {
    String name = getClass().getSimpleName();
    // "JSDoWhileStatementImpl" becomes "JSDoWhileStatement"; other names are left as they are.
    return name.endsWith("Impl") ? name.substring(0, name.length() - 4) : name;
  }
}
