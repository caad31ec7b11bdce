package com.intellij.lang.javascript.frameworks.react.tsx;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** TypeScript's intrinsic JSX elements: the lower-case tags the members of JSX.IntrinsicElements declare. */
public final class TypeScriptReactTagUtil {
  public static final String INTRINSIC_ELEMENTS = "JSX.IntrinsicElements";

  private TypeScriptReactTagUtil() { }

  /** The member of JSX.IntrinsicElements named by the tag ("div" of <div>), or null. */
  @Nullable
  public static PsiElement resolveTag(@NotNull XmlTag tag) {
    // Looked up from the tag's context; with no JSX.IntrinsicElements in reach there are no
    // intrinsic elements at all.
    PsiElement elements = JSClassResolver.getInstance().findClassByQName(INTRINSIC_ELEMENTS, tag);
    if (elements == null) return null;
    String name = tag.getName();
    // Searches all named descendants, not just direct members; the first match in tree order is
    // returned.
    for (JSNamedElement member : PsiTreeUtil.findChildrenOfType(elements, JSNamedElement.class)) {
      // The comparison is case-sensitive: "<Div>" does not match "div".
      if (name.equals(member.getName()) && member.getParent() != null) return member;
    }
    return null;
  }
}
