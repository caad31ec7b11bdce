/*
 * Adapts CSS to duplicate detection: each file is indexed from its root, whitespace, braces,
 * comments, semicolons and empty nodes are skipped, and only declarations carry weight. Hashing
 * folds value case when values are kept and ignores declaration order inside a block, with
 * anonymization driven by the index settings. Reported clones that end inside a declaration are
 * stretched to its semicolon.
 */
package com.jetbrains.clones.languagescope

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.TokenType
import com.intellij.psi.css.impl.CssElementTypes
import com.intellij.psi.impl.source.tree.LightTreeUtil
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.clones.configuration.DuplicateIndexConfiguration
import com.jetbrains.clones.configuration.DuplicateInspectionConfiguration
import com.jetbrains.clones.core.LightAstNodeHasher
import com.jetbrains.clones.core.longHash
import com.jetbrains.clones.languagescope.common.CommonDuplicateInspectionConfiguration
import com.jetbrains.clones.structures.TextClone
import com.jetbrains.clones.structures.TextFragment
import javax.swing.JPanel

class CssDuplicateScope : DuplicateScope {
    override val languageName: String = "CSS"

    /**
     * The same object is handed to the index configurable, so toggles applied there change
     * anonymization and hashing here.
     */
    private val indexSettings: CssDuplicatesIndexConfiguration = CssDuplicatesIndexConfiguration(languageName)

    private val noiseTokens = TokenSet.create(
        TokenType.WHITE_SPACE,
        CssElementTypes.CSS_RBRACE,
        CssElementTypes.CSS_LBRACE,
        CssElementTypes.CSS_COMMENT,
        CssElementTypes.CSS_SEMICOLON
    )

    private val valueTokens = TokenSet.create(
        CssElementTypes.CSS_STRING_TOKEN,
        CssElementTypes.CSS_FUNCTION_TOKEN,
        CssElementTypes.CSS_NUMBER_TERM,
        CssElementTypes.CSS_TERM
    )

    override fun getPresentableName(): String = "Style Sheets"

    override fun getIndexConfiguration(): DuplicateIndexConfiguration = indexSettings

    override fun findIndexedElements(ast: LighterAST): List<LighterASTNode> = listOf(ast.root)

    override fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean =
        node.tokenType in noiseTokens || node.endOffset - node.startOffset == 0

    /**
     * Order of checks matters: a token under a value node follows only the values setting; any
     * other token that is not an identifier, or an identifier directly inside a declaration block,
     * is always anonymized; remaining identifiers follow the names setting.
     */
    override fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean {
        val parent = ast.getParent(node)?.tokenType
        return when {
            parent in valueTokens -> indexSettings.anonymizeValues
            node.tokenType != CssElementTypes.CSS_IDENT || parent == CssElementTypes.CSS_DECLARATION_BLOCK -> true
            else -> indexSettings.anonymizeNames
        }
    }

    override fun isInseparableAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean {
        return node.tokenType != CssElementTypes.CSS_DECLARATION_BLOCK
    }

    override fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean = false

    override fun weightOf(ast: LighterAST, node: LighterASTNode): Int =
        if (node.tokenType == CssElementTypes.CSS_DECLARATION) 1 else 0

    override fun getNormalizedHash(
        hasher: LightAstNodeHasher,
        ast: LighterAST,
        node: LighterASTNode,
        nodeChildren: List<LighterASTNode>
    ): Long {
        return when {
            // With values kept, a value node whose first child is a leaf token is hashed by its
            // lowercased text, so #FFF and #fff collide; the Int hash is widened to Long.
            !indexSettings.anonymizeValues
                && node.tokenType in valueTokens
                && nodeChildren.firstOrNull() is LighterASTTokenNode -> {
                LightTreeUtil.toFilteredString(ast, node, null).toLowerCase().hashCode().toLong()
            }
            node.tokenType == CssElementTypes.CSS_DECLARATION_BLOCK -> {
                // declarations are sorted so that their order inside a block does not affect the hash
                val declarationHashes = nodeChildren
                    .filter { it.tokenType == CssElementTypes.CSS_DECLARATION }
                    .map { hasher.getHashInfo(it).hash }
                    .sorted()

                // Non-declaration children keep their original order, so only declarations are
                // order-independent: a:1;b:2 and b:2;a:1 give the same block hash.
                val otherHashes = nodeChildren
                    .filter { it.tokenType != CssElementTypes.CSS_DECLARATION }
                    .map { hasher.getHashInfo(it).hash }

                longHash(listOf(longHash(declarationHashes), longHash(otherHashes)))
            }
            else -> {
                // Default case combines child hashes in child order.
                longHash(nodeChildren.map { hasher.getHashInfo(it).hash })
            }
        }
    }

    override fun createConfigurationPanel(state: DuplicateInspectionConfiguration): JPanel {
        // Smart cast: passing any other configuration type throws ClassCastException.
        state as CommonDuplicateInspectionConfiguration
        return CssDuplicateInspectionOptions(state).panel
    }

    override fun createIndexConfigurable(): Configurable {
        return CssDuplicatesConfigurable(presentableName, indexSettings)
    }

    override fun createDefaultConfiguration(): DuplicateInspectionConfiguration {
        return CommonDuplicateInspectionConfiguration(
            minSize = 10,
            isEnabled = true
        )
    }

    override fun processDuplicate(project: Project, textClone: TextClone): TextClone? {
        return addSemicolonIfPossible(project, textClone)
    }

    private fun addSemicolonIfPossible(project: Project, textClone: TextClone): TextClone {
        val main = addSemicolonIfPossible(project, textClone.main)
        // If the main fragment needed no extension the clone is returned untouched, duplicates
        // included; otherwise every duplicate is extended on its own, each finding its own
        // semicolon.
        if (main == textClone.main) return textClone
        return TextClone(
            main = main,
            duplicates = textClone.duplicates.map { addSemicolonIfPossible(project, it) }
        )
    }

    private fun addSemicolonIfPossible(project: Project, fragment: TextFragment): TextFragment {
        val file = PsiManager.getInstance(project).findFile(fragment.file)
        // endOffset - 1 targets the fragment's last character, since the range end is exclusive.
        val endElement = file?.findElementAt(fragment.range.endOffset - 1)
        // findFirstParent checks the element itself first; a missing file or no enclosing
        // declaration leaves this null.
        val declarationElement = PsiTreeUtil.findFirstParent(endElement) { it?.node?.elementType == CssElementTypes.CSS_DECLARATION }
        // A null seed yields an empty sequence, so the fragment comes back unchanged; otherwise
        // the declaration and its following siblings are scanned for the first semicolon. Example:
        // a fragment 0..10 ending in color: red, with a semicolon at 10..11, becomes 0..11.
        return generateSequence(declarationElement, PsiElement::getNextSibling)
            .firstOrNull { it.node.elementType == CssElementTypes.CSS_SEMICOLON }
            ?.let { semicolon -> TextFragment(fragment.file, TextRange(fragment.range.startOffset, semicolon.textRange.endOffset)) }
            ?: fragment
    }
}
