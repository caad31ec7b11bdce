package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes the access modifier written before a declaration.
 */
public final class JSChangeVisibilityUtil {
  private static final TokenSet ACCESS_MODIFIERS = TokenSet.create(JSTokenTypes.PUBLIC_KEYWORD, JSTokenTypes.PRIVATE_KEYWORD,
                                                                   JSTokenTypes.PROTECTED_KEYWORD, JSTokenTypes.INTERNAL_KEYWORD);

  private JSChangeVisibilityUtil() { }

  /**
   * Writes the access type's keyword of the declaration's dialect in place of its access modifier (first among its modifiers where
   * it has none); an access type without a keyword there (package-local outside ActionScript) removes the modifier.
   */
  public static void setVisibility(@NotNull JSAttributeListOwner owner, @NotNull JSAttributeList.AccessType accessType) {
    JSAttributeList attributeList = owner.getAttributeList();
    // Without an attribute list nothing changes, not even a removal.
    if (attributeList == null) return;
    String keyword = JSVisibilityUtil.accessTypeToKeyword(accessType, DialectDetector.dialectOfElement(owner));
    // An empty keyword means the access type has no keyword in this dialect.
    if (keyword.isEmpty()) {
      removeAccessModifier(owner);
      return;
    }
    PsiElement modifier = createAccessModifier(keyword, owner);
    // If the keyword cannot be built for this dialect, the declaration is left as it is.
    if (modifier == null) return;
    PsiElement current = findAccessModifier(attributeList);
    if (current != null) {
      current.replace(modifier);
    }
    else {
      // The new modifier is put first, with a space after it so it does not run into the next
      // modifier, as in "publicstatic".
      PsiElement added = attributeList.addBefore(modifier, attributeList.getFirstChild());
      JSChangeUtil.addWs(attributeList.getNode(), added.getNode().getTreeNext(), " ");
    }
  }

  /** Removes the declaration's access modifier (and the white space after it), if it has one. */
  public static void removeAccessModifier(@NotNull JSAttributeListOwner owner) {
    JSAttributeList attributeList = owner.getAttributeList();
    PsiElement current = attributeList != null ? findAccessModifier(attributeList) : null;
    if (current == null) return;
    // The next sibling is read before the modifier is deleted. Once the modifier is gone there is
    // nothing to read it from.
    PsiElement next = current.getNextSibling();
    if (next instanceof PsiWhiteSpace) next.delete();
    current.delete();
  }

  @Nullable
  private static PsiElement findAccessModifier(@NotNull JSAttributeList attributeList) {
    for (PsiElement child = attributeList.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only the first access keyword is found, so a second one in the same list stays.
      if (ACCESS_MODIFIERS.contains(child.getNode().getElementType())) return child;
    }
    return null;
  }

  /** The modifier token of the keyword as a member of the context's dialect writes it. */
  @Nullable
  private static PsiElement createAccessModifier(@NotNull String keyword, @NotNull PsiElement context) {
    // Parsed as a member in the context, so the token has the element type of the context's
    // dialect. The member's name does not matter.
    JSFunction member = JSChangeUtil.createClassMemberPsiFromTextWithContext(keyword + " dummy() {}", context, JSFunction.class);
    JSAttributeList attributeList = member != null ? member.getAttributeList() : null;
    return attributeList != null ? findAccessModifier(attributeList) : null;
  }
}
