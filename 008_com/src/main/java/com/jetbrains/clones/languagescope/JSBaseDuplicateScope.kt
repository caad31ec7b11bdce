package com.jetbrains.clones.languagescope

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.clones.configuration.DuplicateIndexConfiguration
import com.jetbrains.clones.configuration.DuplicateInspectionConfiguration
import com.jetbrains.clones.core.LightAstNodeHasher
import com.jetbrains.clones.core.longHash
import com.jetbrains.clones.languagescope.common.CommonDuplicateIndexConfiguration
import com.jetbrains.clones.languagescope.common.CommonDuplicateInspectionConfiguration
import com.jetbrains.clones.languagescope.common.DuplicatesCommonConfigurable
import com.jetbrains.clones.languagescope.common.createCommonOptionsPanel
import com.jetbrains.clones.structures.TextClone
import com.jetbrains.clones.structures.TextFragment
import javax.swing.JPanel

/**
 * JavaScript specific duplicate search logic.
 * @property languageName specific language the scope is intended for.
 * ActionScript and TypeScript contains code specific to these languages,
 * but basic JavaScript logic is same for them all
 */
open class JSBaseDuplicateScope(override val languageName: String) : DuplicateScope {

  private val jsIndexConfiguration = CommonDuplicateIndexConfiguration(languageName)
  override fun getIndexConfiguration(): DuplicateIndexConfiguration = jsIndexConfiguration

  override fun findIndexedElements(ast: LighterAST): List<LighterASTNode> {
    // Only the file root is indexed; smaller duplicates are found inside its subtree.
    return listOf(ast.root)
  }

  private val noiseTokens = TokenSet.orSet(
    TokenSet.create(JSTokenTypes.LBRACE, JSTokenTypes.RBRACE, JSTokenTypes.SEMICOLON),
    JSTokenTypes.COMMENTS_AND_WHITESPACES)

  override fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean {
    // Zero-length nodes carry no text and are skipped like braces, semicolons, comments and
    // whitespace.
    if (node.endOffset - node.startOffset == 0) return true

    return noiseTokens.contains(node.tokenType)
  }

  override fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean {
    val type = getElementType(ast, node)
    return when (type) {
      ElementType.Identifier -> jsIndexConfiguration.anonymizeIdentifiers
      ElementType.Literal -> jsIndexConfiguration.anonymizeLiterals
      ElementType.Function -> jsIndexConfiguration.anonymizeFunctions
      // Class names are anonymized whatever the configuration says.
      ElementType.Classname -> true // always anonymize class names
      else -> false
    }
  }

  /**
   * There are at least two kinds of element types in JavaScript PSI: JSElementTypes and JSTokenTypes
   * JSElementTypes should match any other semantic element types and valid for most duplicate logic
   * JSTokenTypes allows to get access to lower level elements, such as keywords or separators
   *
   * Although separators could be more interesting for finding duplicates, sometimes lacking separator doesn't say anything about code semantics:
   * function foo() {
   * }
   *
   * function foo()
   * {
   * }
   *
   * @return false for block statements and files, true otherwise.
   */
  override fun isInseparableAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean {
    // Blocks and files can be split across clone boundaries, since brace placement alone says
    // nothing about semantics.
    return node.tokenType != JSElementTypes.BLOCK_STATEMENT && node.tokenType !is JSFileElementType
  }

  override fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean {
    // A bare block is never reported as a duplicate by itself; its statements are compared
    // instead.
    return node.tokenType == JSElementTypes.BLOCK_STATEMENT
  }

  override fun weightOf(ast: LighterAST, node: LighterASTNode): Int {
    val parentType = ast.getParent(node)?.tokenType
    return when {
      // Statements directly in a block or at file top level weigh 2, other expressions 1,
      // everything else 0, so three top-level statements and one nested expression add up to 7.
      parentType == JSElementTypes.BLOCK_STATEMENT -> 2
      parentType is JSFileElementType -> 2 // top-level elements
      JSExtendedLanguagesTokenSetProvider.EXPRESSIONS.contains(node.tokenType) -> 1
      else -> 0
    }
  }

  override fun getNormalizedHash(hasher: LightAstNodeHasher,
                                 ast: LighterAST,
                                 node: LighterASTNode,
                                 nodeChildren: List<LighterASTNode>): Long {
    val childrenHashes = nodeChildren.map { hasher.getHashInfo(it).hash }
    if (node.tokenType == JSElementTypes.IMPLEMENTS_LIST) {
      // expressions inside implements list could be sorted since the order doesn't matter for semantics
      return longHash(childrenHashes.sorted())
    } else {
      return longHash(childrenHashes)
    }
  }

  override fun createConfigurationPanel(state: DuplicateInspectionConfiguration): JPanel {
    // Assumes the state came from createDefaultConfiguration; any other type throws
    // ClassCastException.
    return createCommonOptionsPanel(this, state as CommonDuplicateInspectionConfiguration)
  }

  override fun createIndexConfigurable(): Configurable {
    return DuplicatesCommonConfigurable(presentableName, jsIndexConfiguration)
  }

  override fun createDefaultConfiguration(): DuplicateInspectionConfiguration {
    // Default threshold for reporting: significance 45, with statement counts shown.
    return CommonDuplicateInspectionConfiguration(minSignificance = 45, reportStatementsCount = true)
  }

  /**
   * Braces and other separators were not included when searching for a duplicate.
   * Their indexes can be missing and ASTs could be different.
   * That's why one of the fragments could be longer than another.
   * Hence, we have to correct boundary range.
   */
  override fun processDuplicate(project: Project, textClone: TextClone): TextClone? {
    val primaryCorrected = alignBraces(project, textClone.main)
    // If the main fragment needs no widening, the duplicates are returned as found, without
    // aligning any of them.
    if (textClone.main == primaryCorrected) return textClone

    val alignedDuplicates = textClone.duplicates.map { alignBraces(project, it) }

    return TextClone(primaryCorrected, alignedDuplicates)
  }

  private fun alignBraces(project: Project, fragment: TextFragment): TextFragment {

    // Any missing file or element leaves the fragment unchanged rather than failing.
    val psiFile: PsiFile = PsiManager.getInstance(project).findFile(fragment.file) ?: return fragment
    val firstDuplicateElement: PsiElement = psiFile.findElementAt(fragment.range.startOffset) ?: return fragment
    val duplicateClassElement = PsiTreeUtil.findFirstParent(firstDuplicateElement, JSBaseDuplicateScopeAlignBracesClassElementClosure)

    val duplicateFirstChild = duplicateClassElement?.firstChild
    // Zero-length children such as empty error or whitespace nodes are skipped, so the first child
    // with real text decides the match.
    val firstDuplicateClassElement = generateSequence(duplicateFirstChild, JSBaseDuplicateScopeAlignBracesFirstClassElementClosure).firstOrNull { !it.textRange.isEmpty }
                                     ?: return fragment

    // Widening to the whole enclosing element happens only when the fragment starts inside that
    // element's first non-empty child, so a fragment starting deeper in keeps its range.
    return if (firstDuplicateClassElement.textRange.contains(firstDuplicateElement.textRange)) {
      TextFragment(fragment.file, duplicateClassElement!!.textRange)
    }
    else {
      fragment
    }
  }

  /**
   * Classifies an AST node to decide whether it should be anonymized.
   */
  private fun getElementType(ast: LighterAST, node: LighterASTNode): ElementType {
    // A parentless node, such as the root, is never anonymized.
    val parent = ast.getParent(node) ?: return ElementType.Other
    val grandParent = ast.getParent(parent)
    return if (node.tokenType == JSTokenTypes.IDENTIFIER) {
      if (JSElementTypes.FUNCTION_DECLARATIONS.contains(parent.tokenType)) {
        /**
         * Function declaration has the only child, which is an identifier with function name
         */
        ElementType.Function
      }
      else if (grandParent?.tokenType == JSElementTypes.CALL_EXPRESSION) {
        /**
         * Call expression has the only child, which is a reference expression
         * Reference expression child is a JSTokenTypes.IDENTIFIER token
         */
        ElementType.Function
      }
      else if (grandParent?.tokenType == JSElementTypes.CLASS) {
        /**
         * Class declaration has the only child, which is a JSTokenTypes.IDENTIFIER token with class name
         */
        ElementType.Classname
      }
      else {
        // Empty identifier text would make first() throw; lowercase start counts as a variable,
        // any other start as a type name.
        if (node is LighterASTTokenNode && node.text.first().isLowerCase()) {
          /**
           * Identifier contains only it's name and its type is unknown.
           * Some type definitions looks like identifiers, such as references to class type names (VectorDouble)
           * Hence, we have to check case to get nearly same effect as on type lookup.
           */
          return ElementType.Identifier
        }
        else {
          return ElementType.Type
        }
      }

    }
    else {
      // Only direct children of a literal expression are treated as literals; other non-identifier
      // tokens are never anonymized.
      if (parent.tokenType == JSElementTypes.LITERAL_EXPRESSION) {
        /**
         * Literal expression child could be string, integer, boolean or other known type constants.
         * So here we have to go one step up for a non-anonymous check.
         */
        ElementType.Literal
      } else ElementType.Other
    }
  }
}
