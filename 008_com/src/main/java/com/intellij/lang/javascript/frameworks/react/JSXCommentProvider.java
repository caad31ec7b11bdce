package com.intellij.lang.javascript.frameworks.react;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;

import org.jetbrains.annotations.Nullable;

/**
 * Comments in JSX: inside a tag's body (its text, between its children) a comment is written as an expression, {&#47;* ... *&#47;}.
 */
public final class JSXCommentProvider {
  private JSXCommentProvider() {
  }

  /** Whether the element lies in the body of a JSX tag: in its text or among its children, not in its attributes. */
  public static boolean isTagBodyContext(@Nullable PsiElement context) {
    if (context == null) return false;
    PsiElement parent = PsiTreeUtil.getNonStrictParentOfType(context, XmlText.class, XmlAttribute.class, XmlTag.class);
    if (parent instanceof XmlText) return true;
    if (!(parent instanceof XmlTag)) return false;
    // a child of the tag itself: past its start tag (where its value begins) and before its end tag
    int offset = context.getTextRange().getStartOffset();
    int startTagEnd = ((XmlTag)parent).getValue().getTextRange().getStartOffset();
    int endTagStart = parent.getTextRange().getStartOffset() + parent.getText().lastIndexOf("</");
    return offset >= startTagEnd && offset < endTagStart;
  }
}
