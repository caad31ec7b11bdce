package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The modifier keywords of a declaration, taken from it, changed, and written onto a declaration (the same or another): its
 * keywords are replaced by these, in their usual order, before what follows them (decorators stay).
 */
public class JSAttributeListWrapper {
  /** The keywords in the order they are written. */
  private static final Map<IElementType, String> KEYWORDS = new LinkedHashMap<>();

  static {
    // The map keeps insertion order, and applyTo writes keywords in exactly this order. So
    // "export" comes before "default", and access comes before "static".
    KEYWORDS.put(JSTokenTypes.EXPORT_KEYWORD, "export");
    KEYWORDS.put(JSTokenTypes.DEFAULT_KEYWORD, "default");
    KEYWORDS.put(JSTokenTypes.DECLARE_KEYWORD, "declare");
    KEYWORDS.put(JSTokenTypes.PUBLIC_KEYWORD, "public");
    KEYWORDS.put(JSTokenTypes.PROTECTED_KEYWORD, "protected");
    KEYWORDS.put(JSTokenTypes.PRIVATE_KEYWORD, "private");
    KEYWORDS.put(JSTokenTypes.INTERNAL_KEYWORD, "internal");
    KEYWORDS.put(JSTokenTypes.STATIC_KEYWORD, "static");
    KEYWORDS.put(JSTokenTypes.ABSTRACT_KEYWORD, "abstract");
    KEYWORDS.put(JSTokenTypes.OVERRIDE_KEYWORD, "override");
    KEYWORDS.put(JSTokenTypes.FINAL_KEYWORD, "final");
    KEYWORDS.put(JSTokenTypes.DYNAMIC_KEYWORD, "dynamic");
    KEYWORDS.put(JSTokenTypes.NATIVE_KEYWORD, "native");
    KEYWORDS.put(JSTokenTypes.READONLY_KEYWORD, "readonly");
    KEYWORDS.put(JSTokenTypes.ASYNC_KEYWORD, "async");
  }

  private final EnumSet<JSAttributeList.ModifierType> myModifiers = EnumSet.noneOf(JSAttributeList.ModifierType.class);
  private final JSAttributeList.AccessType myAccessType;

  public JSAttributeListWrapper(@Nullable JSAttributeListOwner owner) {
    this(owner == null ? null : owner.getAttributeList());
    // Async is checked on the owner as well as on its list.
    if (JSPsiImplUtils.hasModifier(owner, JSAttributeList.ModifierType.ASYNC)) myModifiers.add(JSAttributeList.ModifierType.ASYNC);
  }

  public JSAttributeListWrapper(@Nullable JSAttributeList list) {
    // A null list yields no access type and no modifiers, so nothing would be written.
    myAccessType = list == null ? null : list.getExplicitAccessType();
    for (JSAttributeList.ModifierType type : JSAttributeList.ModifierType.values()) {
      if (list != null && list.hasModifier(type)) myModifiers.add(type);
    }
  }

  /**
   * Only modifiers can be changed here. The access type stays as read.
   */
  public void overrideModifier(@NotNull JSAttributeList.ModifierType type, boolean value) {
    if (value) myModifiers.add(type);
    else myModifiers.remove(type);
  }

  /** Writes the keywords onto the declaration: its own keywords (in its modifier list and before its name) go, these come. */
  public void applyTo(@NotNull JSAttributeListOwner owner) {
    ASTNode node = owner.getNode();
    JSAttributeList list = owner.getAttributeList();
    ASTNode anchor = null;
    // This pass strips keywords from the attribute list. It also finds the anchor: the first child
    // that is not a keyword, whitespace or comment. New keywords go before it.
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (list != null && child == list.getNode()) {
        // Inside the list only keyword tokens, and whitespace directly after a keyword, are
        // removed. Decorators and other entries stay. "next" is read before removal so the walk
        // goes on.
        for (ASTNode inList = child.getFirstChildNode(); inList != null; ) {
          ASTNode next = inList.getTreeNext();
          if (KEYWORDS.containsKey(inList.getElementType()) || inList.getElementType() == TokenType.WHITE_SPACE && inList.getTreePrev() != null &&
                                                               KEYWORDS.containsKey(inList.getTreePrev().getElementType())) {
            child.removeChild(inList);
          }
          inList = next;
        }
        // The list itself never becomes the anchor, so new keywords land after it and after any
        // decorators it holds.
        continue;
      }
      // a leading doc comment stays before the modifiers
      if (KEYWORDS.containsKey(child.getElementType()) || child.getElementType() == TokenType.WHITE_SPACE ||
          child.getPsi() instanceof com.intellij.psi.PsiComment) continue;
      anchor = child;
      break;
    }
    // This walks back from the anchor, dropping keywords and whitespace that sit outside the list.
    // It stops at the list, at a comment, or at the node right after a comment, so the break after
    // a doc comment stays.
    for (ASTNode child = anchor == null ? null : anchor.getTreePrev();
         child != null && (list == null || child != list.getNode()) && !(child.getPsi() instanceof com.intellij.psi.PsiComment) &&
         !(child.getTreePrev() != null && child.getTreePrev().getPsi() instanceof com.intellij.psi.PsiComment); ) {
      ASTNode prev = child.getTreePrev();
      if (KEYWORDS.containsKey(child.getElementType()) || child.getElementType() == TokenType.WHITE_SPACE) node.removeChild(child);
      child = prev;
    }
    // If the anchor follows non-empty, non-whitespace text, such as a list ending in a decorator,
    // a space is inserted first so the keywords do not stick to it.
    if (anchor != null && anchor.getTreePrev() != null && anchor.getTreePrev().getTextLength() > 0 &&
        anchor.getTreePrev().getElementType() != TokenType.WHITE_SPACE) {
      node.addLeaf(TokenType.WHITE_SPACE, " ", anchor);
    }
    // Each present keyword is inserted before the anchor with a trailing space. "export" and
    // "static" give "export static name".
    for (Map.Entry<IElementType, String> keyword : KEYWORDS.entrySet()) {
      if (has(keyword.getValue())) {
        node.addLeaf(keyword.getKey(), keyword.getValue(), anchor);
        node.addLeaf(TokenType.WHITE_SPACE, " ", anchor);
      }
    }
  }

  /**
   * Access keywords come from the access type. Every other keyword maps to the ModifierType of its
   * upper-cased text, so "readonly" maps to READONLY. valueOf throws when no constant has that
   * name. Locale.ROOT keeps the mapping independent of the default locale.
   */
  private boolean has(String keyword) {
    switch (keyword) {
      case "public": return myAccessType == JSAttributeList.AccessType.PUBLIC;
      case "protected": return myAccessType == JSAttributeList.AccessType.PROTECTED;
      case "private": return myAccessType == JSAttributeList.AccessType.PRIVATE;
      case "internal": return myAccessType == JSAttributeList.AccessType.PACKAGE_LOCAL;
      default: return myModifiers.contains(JSAttributeList.ModifierType.valueOf(keyword.toUpperCase(java.util.Locale.ROOT)));
    }
  }
}
