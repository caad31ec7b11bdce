/*
 * Wires the Jupyter lexer, parser and PSI element factory into the platform for JupyterLanguage.
 * Parsing yields a tree rooted at FILE, whose nodes JupyterTypes.Factory turns into PSI elements
 * and whose root is wrapped in a JupyterFile.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.lang.ParserDefinition.SpaceRequirements
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet
import org.jetbrains.plugins.notebooks.jupyter.lexer.JupyterTemplateLexer
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterParser
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

class JupyterParserDefinition : ParserDefinition {
  override fun createLexer(project: Project?): JupyterTemplateLexer = JupyterTemplateLexer()

  override fun createParser(project: Project?): JupyterParser = JupyterParser()

  override fun getFileNodeType(): IFileElementType = FILE

  /**
   * Empty sets mean no token is treated as a comment or a string literal by comment- and
   * string-aware platform features.
   */
  override fun getCommentTokens(): TokenSet = TokenSet.EMPTY

  override fun getStringLiteralElements(): TokenSet = TokenSet.EMPTY

  override fun createElement(node: ASTNode?): PsiElement = JupyterTypes.Factory.createElement(node)

  override fun createFile(viewProvider: FileViewProvider): PsiFile = JupyterFile(viewProvider)

  /**
   * MAY leaves whitespace between any two tokens optional, neither required nor forbidden.
   */
  override fun spaceExistenceTypeBetweenTokens(left: ASTNode?, right: ASTNode?): SpaceRequirements = SpaceRequirements.MAY

  companion object {
    /**
     * Kept in the companion so getFileNodeType returns one shared instance for every call.
     */
    val FILE = IFileElementType(JupyterLanguage)
  }
}
