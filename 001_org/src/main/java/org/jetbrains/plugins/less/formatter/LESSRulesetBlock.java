/*
 * Chooses the spacing between neighbouring child blocks of a ruleset for LESS source. It handles
 * line comments, guard keywords, braces and parentheses itself, and passes every other pair to the
 * inherited CSS ruleset spacing. The checks in getSpacing run in order, so the earliest match
 * wins. For example, a line comment followed by '{' gets a line break, not the before-brace
 * spacing.
 */
package org.jetbrains.plugins.less.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

public class LESSRulesetBlock extends CssFormattingModelBuilder.CssRulesetBlock {

    public LESSRulesetBlock(ASTNode node, Indent indent, int maxPropertyLength, CssFormattingModelBuilder.CssFormattingExtension e, @Nullable Alignment alignment) {
        super(node, indent, maxPropertyLength, e, alignment);
    }

    @Override
    @Nullable
    public Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2) {
        // Spacing is only decided when both children are CssFormatterBlock instances. A null
        // child1 fails instanceof, so that case also reaches the final null result and the spacing
        // is left unspecified.
        if ((child1 instanceof CssFormattingModelBuilder.CssFormatterBlock) && child2 instanceof CssFormattingModelBuilder.CssFormatterBlock) {
            final CssFormattingModelBuilder.CssFormatterBlock formatterBlock1 = (CssFormattingModelBuilder.CssFormatterBlock)child1;
            final CssFormattingModelBuilder.CssFormatterBlock formatterBlock2 = (CssFormattingModelBuilder.CssFormatterBlock)child2;

            IElementType elementType = formatterBlock1.getNode().getElementType();
            IElementType nextElementType = formatterBlock2.getNode().getElementType();

            // After a line comment at least one line break is required, because anything left on
            // the same line would become part of the comment. Existing blank lines are kept up to
            // the configured limit.
            if (myExtension.isLineComment(elementType)) {
                return Spacing.createSpacing(0, 0, 1, true, getKeepBlankLines());
            }
            // A guard keyword on either side gets exactly one space, and line breaks around it are
            // neither required nor kept.
            if (LESSTokenTypes.GUARD_KEYWORDS.contains(elementType) || LESSTokenTypes.GUARD_KEYWORDS.contains(nextElementType)) {
                return Spacing.createSpacing(1, 1, 0, false, 0);
            }
            // This runs before the parenthesis rule below, so ')' followed by '{' gets the
            // before-brace spacing rather than zero spacing.
            if (nextElementType == CssElementTypes.CSS_LBRACE) {
                return getSpacingBeforeLBrace();
            }
            // Zero spacing applies after '(', before '(', ')' or ':', and after ')' unless '{'
            // follows. So 'a' then '(' gets no space, while ident then ident uses the CSS rules.
            if (elementType != CssElementTypes.CSS_LPAREN && !(elementType == CssElementTypes.CSS_RPAREN && nextElementType != CssElementTypes.CSS_LBRACE) &&
                    nextElementType != CssElementTypes.CSS_LPAREN && nextElementType != CssElementTypes.CSS_RPAREN &&
                    nextElementType != CssElementTypes.CSS_COLON) {

                return super.getSpacing(child1, child2);
            }
            else {
                return Spacing.createSpacing(0, 0, 0, false, 0);
            }
        }
        else {
            return null;
        }
    }
}
