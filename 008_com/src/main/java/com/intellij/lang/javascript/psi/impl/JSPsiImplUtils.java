package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the elements of the JavaScript tree share: finding a declaration's name among its tokens, its
 * qualified name, whether it is global, its modifiers.
 */
public final class JSPsiImplUtils {
  /** The keywords before a declaration's name that say what it declares (skipped when a name follows them). */
  private static final TokenSet DECLARATION_KEYWORDS = TokenSet.create(
    JSTokenTypes.FUNCTION_KEYWORD, JSTokenTypes.CLASS_KEYWORD, JSTokenTypes.INTERFACE_KEYWORD, JSTokenTypes.ENUM_KEYWORD,
    JSTokenTypes.NAMESPACE_KEYWORD, JSTokenTypes.MODULE_KEYWORD, JSTokenTypes.TYPE_KEYWORD, JSTokenTypes.GET_KEYWORD,
    JSTokenTypes.SET_KEYWORD, JSTokenTypes.ASYNC_KEYWORD, JSTokenTypes.STATIC_KEYWORD, JSTokenTypes.MULT, JSTokenTypes.CONST_KEYWORD,
    JSTokenTypes.DECLARE_KEYWORD, JSTokenTypes.ABSTRACT_KEYWORD, JSTokenTypes.EXPORT_KEYWORD, JSTokenTypes.DEFAULT_KEYWORD,
    JSTokenTypes.GLOBAL_KEYWORD, JSTokenTypes.OPAQUE_KEYWORD, JSTokenTypes.SHARP, JSTokenTypes.DOT_DOT_DOT, JSTokenTypes.NEW_KEYWORD);
  /** Tokens after which a declaration has no name any more. */
  private static final TokenSet NAME_END = TokenSet.create(
    JSTokenTypes.LPAR, JSTokenTypes.LBRACE, JSTokenTypes.EQ, JSTokenTypes.COLON, JSTokenTypes.LT, JSTokenTypes.EXTENDS_KEYWORD,
    JSTokenTypes.IMPLEMENTS_KEYWORD, JSTokenTypes.SEMICOLON, JSTokenTypes.EQGT, JSTokenTypes.QUEST, JSTokenTypes.EXCL);

  private JSPsiImplUtils() { }

  /** The token (or computed name) that names the declaration of the node; null when it has none. */
  @Nullable
  public static ASTNode findNameIdentifier(@NotNull ASTNode node) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      if (type == JSTokenTypes.WHITE_SPACE || JSTokenTypes.COMMENTS.contains(type) || type == JSStubElementTypes.ATTRIBUTE_LIST) continue;
      if (NAME_END.contains(type)) return null;
      if (DECLARATION_KEYWORDS.contains(type) && isNameStart(nextToken(child))) continue;
      if (type == JSTokenTypes.IDENTIFIER || JSKeywordSets.isKeyword(type) || JSTokenTypes.STRING_LITERALS.contains(type) ||
          type == JSTokenTypes.NUMERIC_LITERAL || type == ES6ElementTypes.COMPUTED_NAME) {
        return child;
      }
      if (!(child instanceof LeafElement)) return null;
    }
    return null;
  }

  @Nullable
  private static ASTNode nextToken(ASTNode node) {
    ASTNode next = node.getTreeNext();
    while (next != null && (next.getElementType() == JSTokenTypes.WHITE_SPACE || JSTokenTypes.COMMENTS.contains(next.getElementType()))) {
      next = next.getTreeNext();
    }
    return next;
  }

  private static boolean isNameStart(@Nullable ASTNode node) {
    if (node == null) return false;
    IElementType type = node.getElementType();
    return type == JSTokenTypes.IDENTIFIER || JSKeywordSets.isKeyword(type) || JSTokenTypes.STRING_LITERALS.contains(type) ||
           type == JSTokenTypes.NUMERIC_LITERAL || type == ES6ElementTypes.COMPUTED_NAME || DECLARATION_KEYWORDS.contains(type);
  }

  /** The name given by the name token: a string's content without its quotes, the text of others. */
  @Nullable
  public static String getNameFromIdentifier(@Nullable ASTNode identifier) {
    if (identifier == null) return null;
    String text = identifier.getText();
    if (JSTokenTypes.STRING_LITERALS.contains(identifier.getElementType()) && text.length() >= 2) {
      return text.substring(1, text.length() - (text.endsWith(text.substring(0, 1)) ? 1 : 0));
    }
    return text;
  }

  /** The declaration's name. */
  @Nullable
  public static String getName(@NotNull ASTNode node) {
    return getNameFromIdentifier(findNameIdentifier(node));
  }

  /** Renames the declaration of the node: its name token gets the new text. */
  public static void setName(@NotNull ASTNode node, @NotNull String name) {
    ASTNode identifier = findNameIdentifier(node);
    if (!(identifier instanceof com.intellij.psi.impl.source.tree.LeafPsiElement)) throw new IncorrectOperationException("No name to change in " + node.getElementType());
    ((com.intellij.psi.impl.source.tree.LeafPsiElement)identifier).replaceWithText(name);
  }

  /**
   * The name with those of the namespaces and classes the declaration is in ("A.B.name"); a declaration
   * inside a function is known by its name alone.
   */
  @Nullable
  public static String getQualifiedName(@NotNull JSQualifiedNamedElement element) {
    String name = element.getName();
    if (name == null) return null;
    for (PsiElement parent = element.getParent(); parent != null && !(parent instanceof PsiFile); parent = parent.getParent()) {
      if (parent instanceof JSFunction) return name;
      if (parent instanceof TypeScriptModule || parent instanceof JSClass) {
        String qualifier = ((JSQualifiedNamedElement)parent).getQualifiedName();
        return qualifier == null ? name : qualifier + "." + name;
      }
    }
    return name;
  }

  /**
   * Whether the declaration is global: directly in a script that is no module (also a "let" or
   * "const" there), or in TypeScript's "declare global".
   */
  public static boolean isGlobalDeclaration(@NotNull JSQualifiedNamedElement element) {
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSFile) return !((JSFile)parent).getModuleStatus().isStrictlyModule();
      if (parent instanceof TypeScriptModule) return parent.getNode().findChildByType(JSTokenTypes.GLOBAL_KEYWORD) != null;
      if (parent instanceof JSFunction || parent instanceof JSClass || parent instanceof JSBlockStatement ||
          !(parent instanceof JSElement) || parent.getNode().getElementType() == JSElementTypes.FIELD_STATEMENT) {
        return false;
      }
      if (!(parent instanceof JSVarStatement) && parent.getNode().getElementType() != JSElementTypes.DESTRUCTURING_ELEMENT &&
          !JSElementTypes.DESTRUCTURING_CONTAINERS.contains(parent.getNode().getElementType()) &&
          parent.getNode().getElementType() != JSElementTypes.DESTRUCTURING_PROPERTY &&
          parent.getNode().getElementType() != JSElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY) {
        return false;
      }
    }
    return false;
  }

  /** Whether the function is a class's constructor. */
  public static boolean isConstructor(@NotNull JSFunction function) {
    return "constructor".equals(function.getName()) && function.getParent() instanceof JSClass;
  }

  /** The attribute list that is the node's child. */
  @Nullable
  public static JSAttributeList findAttributeList(@NotNull ASTNode node) {
    ASTNode list = node.findChildByType(JSStubElementTypes.ATTRIBUTE_LIST);
    return list == null ? null : (JSAttributeList)list.getPsi();
  }

  /** Whether the node has a child token of the type (before its body, where a modifier or a keyword stands). */
  public static boolean hasChildToken(@NotNull ASTNode node, @NotNull IElementType type) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType childType = child.getElementType();
      if (childType == type) return true;
      if (childType == JSElementTypes.BLOCK_STATEMENT || childType == JSTokenTypes.LBRACE) return false;
    }
    return false;
  }

  /** The PSI of the node's first child of one of the types. */
  @Nullable
  public static <T> T findChild(@NotNull ASTNode node, @NotNull TokenSet types, @NotNull Class<T> aClass) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (types.contains(child.getElementType())) {
        PsiElement psi = child.getPsi();
        if (aClass.isInstance(psi)) return aClass.cast(psi);
      }
    }
    return null;
  }
}
