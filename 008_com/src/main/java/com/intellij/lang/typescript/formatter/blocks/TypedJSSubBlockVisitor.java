/*
 * Refines the shared JavaScript formatter's sub-block visitor for TypeScript-only syntax such as
 * type members, union and intersection types, mapped types, conditional types and index
 * signatures. getIndent walks a fixed sequence of checks on the parent node, the node and the
 * child element types, and returns the first match. When nothing matches, it defers to the base
 * visitor. getWrap follows the same pattern for wraps. Check order matters, because an earlier
 * rule shadows later ones for the same node and child pair. createLocalAlignmentFactory swaps in a
 * TypeScript alignment factory built from the inherited settings fields.
 */
package com.intellij.lang.typescript.formatter.blocks;

import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSBlockContext;
import com.intellij.lang.javascript.formatter.blocks.JSBlock;
import com.intellij.lang.javascript.formatter.blocks.SubBlockVisitor;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSLocalAlignmentFactory;
import com.intellij.lang.javascript.types.TypeScriptClassElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.formatter.TypedJsLocalAlignmentFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypedJSSubBlockVisitor extends SubBlockVisitor {
  public TypedJSSubBlockVisitor(@Nullable JSBlock block, @Nullable ASTNodeBasedAlignmentFactory alignmentFactory, @NotNull JSBlockContext jsBlockContext) {
    super(block, alignmentFactory, jsBlockContext);
  }

  @Override
  @Nullable
  protected Indent getIndent(ASTNode node, ASTNode child, @Nullable Indent sharedSmartIndent) {
    IElementType nodeElementType = node.getElementType();
    IElementType childElementType = child.getElementType();

    ASTNode parentNode = node.getTreeParent();
    // At the tree root the parent is null. A null type fails the instanceof test, so the first
    // rule simply never fires there.
    IElementType parentNodeElementType = parentNode != null ? parentNode.getElementType() : null;

    if (parentNodeElementType instanceof TypeScriptClassElementType &&
        JSElementTypes.FUNCTION_DECLARATIONS.contains(nodeElementType) &&
        JSElementTypes.REFERENCE_EXPRESSION == childElementType) {
      /*
      abstract class MyClass {
       aa<caret>     // <- will not be reformat
      }
      */
      return Indent.getNoneIndent();
    }

    // Keeps a member's name identifier and its comments flush with the member's own start, instead
    // of indenting them inside the member.
    if (TypeScriptElementTypes.TYPE_MEMBERS.contains(nodeElementType)) {
      PsiElement psi = node.getPsi();
      PsiElement identifier = psi instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)psi).getNameIdentifier() : null;
      if (child == identifier || JSTokenTypes.COMMENTS.contains(childElementType)) {
        return Indent.getNoneIndent();
      }
    }

    // Because && binds tighter than ||, a parameter-list child gets no indent under any node type.
    // The new keyword gets no indent only inside a call signature.
    if (nodeElementType == JSStubElementTypes.CALL_SIGNATURE && childElementType == JSTokenTypes.NEW_KEYWORD ||
        JSElementTypes.PARAMETER_LISTS.contains(childElementType)) {
      return Indent.getNoneIndent();
    }

    if (nodeElementType == TypeScriptElementTypes.INDEX_SIGNATURE && childElementType == JSTokenTypes.LBRACKET) {
      return Indent.getNoneIndent();
    }

    // Index signatures written directly in a class body are indented one normal step. The LBRACKET
    // rule above still keeps the signature's own bracket flush.
    if (nodeElementType instanceof TypeScriptClassElementType && childElementType == TypeScriptElementTypes.INDEX_SIGNATURE) {
      return Indent.getNormalIndent();
    }

    if (nodeElementType == TypeScriptElementTypes.IMPLICIT_MODULE &&
        (JSExtendedLanguagesTokenSetProvider.MODULES.contains(childElementType))) {
      return Indent.getNoneIndent();
    }

    // A union or intersection type placed as a child is not indented itself. Its inner tokens are
    // handled by the next rule.
    if (childElementType == TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE) {
      return Indent.getNoneIndent();
    }

    // Inside a union or intersection, each | or & token and the leading operand get a continuation
    // indent. The leading operand is the child with no earlier non-whitespace sibling. Other
    // operands fall through to the base visitor.
    if (nodeElementType == TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE &&
        (childElementType == JSTokenTypes.OR || childElementType == JSTokenTypes.AND || FormatterUtil.getPreviousNonWhitespaceSibling(child) == null)) {
      return Indent.getSmartIndent(Indent.Type.CONTINUATION);
    }

    if (nodeElementType == TypeScriptElementTypes.MAPPED_TYPE) {

      // In a mapped type, everything between the braces gets a normal indent, while the braces
      // themselves stay flush.
      if ((childElementType != JSTokenTypes.LBRACE && childElementType != JSTokenTypes.RBRACE)) {
        return Indent.getNormalIndent();
      }
      return Indent.getNoneIndent();

    }

    // Every conditional-type child except the first reuses the caller's shared smart indent, which
    // may be null.
    if (nodeElementType == TypeScriptElementTypes.CONDITIONAL_TYPE && child != node.getFirstChildNode()) {
      return sharedSmartIndent;
    }
    if (nodeElementType == TypeScriptElementTypes.NAMED_GENERIC_ARGUMENT_TYPE) {
      return Indent.getContinuationWithoutFirstIndent();
    }

    if (nodeElementType == TypeScriptElementTypes.SPREAD_TYPE && childElementType == JSTokenTypes.DOT_DOT_DOT) {
      return Indent.getNoneIndent();
    }


    if (nodeElementType == TypeScriptElementTypes.TUPLE_TYPE && childElementType == JSTokenTypes.QUEST) {
      return Indent.getNoneIndent();
    }

    // Cases not listed above keep the plain JavaScript indentation rules.
    return super.getIndent(node, child, sharedSmartIndent);
  }

  @Override
  protected JSLocalAlignmentFactory createLocalAlignmentFactory(@NotNull CodeStyleSettings settings) {
    // The settings argument is not read; the factory is built from the visitor's own common
    // settings, custom settings and formatting mode.
    return new TypedJsLocalAlignmentFactory(myCommonSettings, myCustomSettings, myFormattingMode);
  }

  @Override
  @Nullable
  protected Wrap getWrap(ASTNode node, ASTNode child, @Nullable Wrap sharedWrap) {
    // A null node yields a null type here. Neither rule below can match it, so a null node goes to
    // the base implementation.
    IElementType nodeElementType = node != null ? node.getElementType() : null;

    IElementType parentElementType = node != null && node.getTreeParent() != null ? node.getTreeParent().getElementType() : null;

    // Union wrapping applies only when the union sits directly under a type alias, and only to the
    // first operand and the | or & tokens. It uses the UNION_TYPES_WRAP setting, combined with the
    // shared wrap by getCurrentWrap.
    if (TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE == nodeElementType &&
      parentElementType == JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS &&
      (child.getElementType() == JSTokenTypes.OR ||
       child.getElementType() == JSTokenTypes.AND ||
       FormatterUtil.getPreviousNonWhitespaceSibling(child) == null
      )
    ) {
      return getCurrentWrap(sharedWrap, myCustomSettings.UNION_TYPES_WRAP);
    }

    if (nodeElementType == TypeScriptElementTypes.CONDITIONAL_TYPE) {
      // Conditional types always take their wrap from the dedicated conditional helper and never
      // from the base rules.
      return getWrapForConditional(node, child, sharedWrap);
    }

    return super.getWrap(node, child, sharedWrap);
  }
}
