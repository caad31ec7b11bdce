/*
 * Connects LESS block construction to the CSS formatter. The builder creates a
 * LessFormattingExtension from the LESS common settings and the LESS custom settings, and that
 * extension decides which block wraps each PSI element. addSubBlocks gives functions and some
 * nested CSS blocks a LESSRulesetBlock before falling back to the CSS logic.
 * addSubBlocksOfExtendedLanguage maps LESS-only elements, such as guards, variables, mixins and
 * plugin declarations, to CSS block kinds. The root and ruleset factory methods return LESS block
 * classes in place of the CSS ones.
 */
package org.jetbrains.plugins.less.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.LESSElementTypes;
import org.jetbrains.plugins.less.LESSLanguage;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;
import org.jetbrains.plugins.less.psi.LESSMixin;
import org.jetbrains.plugins.less.psi.LESSMixinInvocation;
import org.jetbrains.plugins.less.psi.LESSVariableDeclaration;
import org.jetbrains.plugins.less.psi.impl.LESSGuardImpl;
import org.jetbrains.plugins.less.psi.impl.LESSMixinName;
import org.jetbrains.plugins.less.psi.impl.LESSVariableImpl;
import org.jetbrains.plugins.less.psi.impl.LessPluginDeclaration;
import org.jetbrains.plugins.less.settings.LessCodeStyleSettings;

public class LessFormattingModelBuilder extends CssFormattingModelBuilder {

    @Override
    protected LessFormattingExtension createExtension(CodeStyleSettings settings) {
        // Common settings are looked up for the LESS language rather than CSS, so options such as
        // kept blank lines come from the LESS code style.
        return new LessFormattingExtension(settings.getCommonSettings(LESSLanguage.INSTANCE),
                settings.getCustomSettings(LessCodeStyleSettings.class));
    }

    protected static class LessFormattingExtension extends CssFormattingExtension {

        public LessFormattingExtension(CommonCodeStyleSettings commonCodeStyleSettings, LessCodeStyleSettings cssCustomSettings) {
            super(commonCodeStyleSettings, cssCustomSettings);
        }

        @Override
        public boolean isLineComment(IElementType elementType) {
            // LESS COMMENT tokens count as line comments as well as the CSS ones. LESSRulesetBlock
            // relies on this to force a line break after them.
            return LESSTokenTypes.COMMENT == elementType || super.isLineComment(elementType);
        }

        @Override
        public boolean isComment(IElementType elementType) {
            // Any type in LESS_COMMENTS is treated as a comment before the CSS check runs.
            return LESSElementTypes.LESS_COMMENTS.contains(elementType) || super.isComment(elementType);
        }

        @Override
        public boolean addSubBlocks(PsiElement element, int maxPropertyLength, List<Block> result) {
            // Each LESS branch below adds exactly one block and returns true. Other elements go to
            // the CSS base method, which reports whether it added anything.
            PsiElement parent = element.getParent();
            if (element instanceof CssFunction) {
                // A function that is a direct child of a CssBlock gets one normal indent. Anywhere
                // else, such as inside a value, it gets none.
                Indent indent = parent instanceof CssBlock ? Indent.getNormalIndent() : Indent.getNoneIndent();
                result.add(new LESSRulesetBlock(element.getNode(), indent, maxPropertyLength, this, null));
                return true;
            }
            // A CssBlock used inside a term list or a mixin invocation is formatted as a LESS
            // ruleset with no indent of its own, instead of going through the CSS handling.
            if (element instanceof CssBlock && (parent instanceof CssTermList || parent instanceof LESSMixinInvocation)) {
                result.add(new LESSRulesetBlock(element.getNode(), Indent.getNoneIndent(), maxPropertyLength, this, null));
                return true;
            }

            return super.addSubBlocks(element, maxPropertyLength, result);
        }

        /**
         * The instanceof chain is ordered, so the first matching type picks the block. When no
         * branch matches, false is returned and nothing is added to result.
         */
        public boolean addSubBlocksOfExtendedLanguage(PsiElement element, int maxPropertyLength, List<Block> result) {
            // The element must have a parent with an AST node. Direct children of a declaration
            // block or keyframes rule get one normal indent, and all other elements get none.
            IElementType parentType = element.getParent().getNode().getElementType();
            Indent idt = (parentType == CssElementTypes.CSS_DECLARATION_BLOCK) || (parentType == CssElementTypes.CSS_KEYFRAMES_RULE)
                    ? Indent.getNormalIndent() : Indent.getNoneIndent();


            Alignment inner = null;
            // When VALUE_ALIGNMENT is 1 or 2, a new alignment allowing backward shift is created
            // on each call and handed to the block built below. For any other setting, inner stays
            // null.
            if (myCustomSettings.VALUE_ALIGNMENT == 2 || myCustomSettings.VALUE_ALIGNMENT == 1) {
                inner = Alignment.createAlignment(true);
            }

            if (element instanceof LESSGuardImpl) {
                // A guard is one simple block with no indent, sized by its own text length.
                result.add(new CssSimpleBlock(element.getNode(), Indent.getNoneIndent(), element.getTextLength(), this));
                return true;
            } else if (element instanceof LESSVariableDeclaration) {
                // A variable whose value is a CssBlock is laid out as a ruleset, with braces and
                // nested lines. Any other value is laid out as a property, using the declaration's
                // own text length.
                if (((LESSVariableDeclaration) element).getValue() instanceof CssBlock) {
                    result.add(new CssRulesetBlock(element.getNode(), idt, maxPropertyLength, this, inner));
                }
                else {
                    result.add(new CssPropertyBlock(element.getNode(), idt, maxPropertyLength, this, element.getTextLength(), null, inner));
                }
                return true;
            } else if (element instanceof LessPluginDeclaration) {
                result.add(new CssPropertyBlock(element.getNode(), idt, maxPropertyLength, this, element.getTextLength(), null, inner));
                return true;
            } else if (element instanceof LESSVariableImpl) {
                // A variable reference is a single unindented simple block.
                result.add(new CssSimpleBlock(element.getNode(), Indent.getNoneIndent(), maxPropertyLength, this));
                return true;
            } else if (element instanceof LESSMixinInvocation) {
                // The mixin invocation's own text length is passed both as the property-length
                // argument and as the length argument.
                result.add(new CssPropertyBlock(element.getNode(), idt, element.getTextLength(), this, element.getTextLength(), inner, null));
                return true;
            } else if (element instanceof LESSMixin) {
                result.add(new LESSMixinBlock(element.getNode(), idt, maxPropertyLength, this));
                return true;
            } else if (element instanceof LESSMixinName || LESSTokenTypes.GUARD_KEYWORDS.contains(element.getNode().getElementType())) {
                result.add(new LeafBlock(element.getNode(), Indent.getNoneIndent()));
                return true;
            } else if (element instanceof CssFunction) {
                // Functions reaching this branch use LESSRulesetBlock with no indent, so its
                // parenthesis and guard spacing applies inside their arguments.
                result.add(new LESSRulesetBlock(element.getNode(), Indent.getNoneIndent(), maxPropertyLength, this, inner));
                return true;
            }
            return false;
        }

        /**
         * Returns a LESS root block where the CSS formatter would build its own.
         */
        public CssRootBlock createRootBlock(ASTNode node, int propertyDeclarationMaxNameLength, CssFormattingExtension e) {
            return new LESSRootBlock(node, propertyDeclarationMaxNameLength, e);
        }

        /**
         * Every ruleset built through this factory is a LESSRulesetBlock, so LESS spacing applies
         * to nested rules too.
         */
        public CssRulesetBlock createRulesetBlock(ASTNode node, Indent indent, int propertyLength, CssFormattingExtension e, @Nullable Alignment alignment) {
            return new LESSRulesetBlock(node, indent, propertyLength, e, alignment);
        }
    }
}
