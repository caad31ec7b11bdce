/*
 * Chooses which formatting alignment a child node of a TypeScript type joins, adding cases for
 * conditional types and union or intersection types on top of the JavaScript alignment factory.
 * Conditional types are handed to a conditional-expression alignment factory configured with the
 * TypeScript type set, and union or intersection types to a nested factory. Any other parent falls
 * back to the base behaviour.
 */
package com.intellij.lang.typescript.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.FormattingMode;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSConditionalExpressionAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSLocalAlignmentFactory;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypedJsLocalAlignmentFactory extends JSLocalAlignmentFactory {

  private final JSConditionalExpressionAlignmentFactory myConditionalExpressionAlignmentFactory;
  private final TypescriptUnionTypesAlignmentFactory myUnionTypesAlignmentFactory;

  public TypedJsLocalAlignmentFactory(@NotNull CommonCodeStyleSettings commonSettings,
                                      @NotNull JSCodeStyleSettings customSettings,
                                      FormattingMode formattingMode) {
    super(commonSettings, formattingMode);
    // Both delegate factories are built once per instance, so their alignment objects are shared
    // by every node this factory handles.
    myConditionalExpressionAlignmentFactory = new JSConditionalExpressionAlignmentFactory(commonSettings, TypeScriptElementTypes.TYPESCRIPT_TYPES);
    myUnionTypesAlignmentFactory = new TypescriptUnionTypesAlignmentFactory(customSettings);
  }

  @Override
  protected @Nullable Alignment getAlignment(@NotNull ASTNode parent, @NotNull ASTNode child) {
    final IElementType parentType = parent.getElementType();
    if (parentType == TypeScriptElementTypes.CONDITIONAL_TYPE) {
      return myConditionalExpressionAlignmentFactory.getAlignment(child);
    } else if (parentType == TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE) {
      return myUnionTypesAlignmentFactory.getAlignment(child);
    }
    return super.getAlignment(parent, child);
  }


  /**
   * Holds one alignment for operand types and one for the '|' and '&' signs, both created once in
   * the constructor, and picks between them per child.
   */
  private static class TypescriptUnionTypesAlignmentFactory implements ASTNodeBasedAlignmentFactory {

    private final Alignment myTypesAlignment;
    private final Alignment mySignsAlignment;
    @NotNull private final JSCodeStyleSettings myCustomSettings;

    private TypescriptUnionTypesAlignmentFactory(@NotNull JSCodeStyleSettings customSettings) {
      myCustomSettings = customSettings;
      mySignsAlignment = Alignment.createAlignment();
      myTypesAlignment = Alignment.createAlignment();
    }


    @Override
    public Alignment getAlignment(@NotNull ASTNode child) {
      // With ALIGN_UNION_TYPES off, no union child is aligned.
      if (!myCustomSettings.ALIGN_UNION_TYPES) {
        return null;
      }
      final ASTNode parent = child.getTreeParent();
      final IElementType childType = child.getElementType();
      final ASTNode firstChild = parent.getFirstChildNode();
      // A missing first child counts as not starting with a type.
      final boolean startsWithType = firstChild != null && TypeScriptElementTypes.TYPESCRIPT_TYPES.contains(firstChild.getElementType());
      // When the union starts with a type, as in 'A | B', every child, whether a type or a sign,
      // returns the sign alignment, so they all share one alignment.
      if (startsWithType) {
        return mySignsAlignment;
      }
      final boolean isSign = JSTokenTypes.OR == childType || JSTokenTypes.AND == childType;
      // Otherwise the union starts with a leading sign, as in '| A | B': types join the type
      // alignment and signs join the sign alignment, so the signs line up in one column and the
      // types in another; any other child gets none.
      if (TypeScriptElementTypes.TYPESCRIPT_TYPES.contains(childType)) {
        return myTypesAlignment;
      } else if (isSign) {
        return mySignsAlignment;
      }
      return null;
    }
  }
}
