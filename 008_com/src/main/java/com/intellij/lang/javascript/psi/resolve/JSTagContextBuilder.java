package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The context of a tag for JavaScript: the tag an XML token (its name, say) belongs to, typed as the given DOM type. */
public class JSTagContextBuilder {
  /** The tag (else the element itself). */
  @Nullable public final PsiElement element;
  /** The DOM type the tag stands for ("HTMLElement"). */
  @NotNull public final String typeName;

  public JSTagContextBuilder(@NotNull PsiElement psiElement, @NotNull String defaultTypeName) {
    // Not strict: an XmlTag passed in is its own tag. Outside any tag the element itself is kept,
    // so element is never null here.
    XmlTag tag = PsiTreeUtil.getParentOfType(psiElement, XmlTag.class, false);
    element = tag != null ? tag : psiElement;
    typeName = defaultTypeName;
  }
}
