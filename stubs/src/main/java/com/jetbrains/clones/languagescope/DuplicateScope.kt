// Stand-in for the host IDE's duplicate detector: the interface of its language scopes (the extension point
// com.jetbrains.clones.languageScope), which the detector asks how to hash, weigh and report the files of their language.
package com.jetbrains.clones.languagescope

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.clones.configuration.DuplicateIndexConfiguration
import com.jetbrains.clones.configuration.DuplicateInspectionConfiguration
import com.jetbrains.clones.core.LightAstNodeHasher
import com.jetbrains.clones.structures.TextClone
import javax.swing.JPanel

/**
 * A language's rules for the duplicate detector, registered on the detector's scope extension point: which nodes of a file's
 * light tree are indexed, which are noise, which tokens are anonymized, how nodes weigh and hash, and how a found clone is
 * adjusted; plus the language's index and inspection settings.
 */
interface DuplicateScope {
    /** The language the scope is for; its index settings are kept under this name. */
    val languageName: String

    /** The name shown in the settings: the language name unless the scope gives another. */
    fun getPresentableName(): String = languageName

    fun getIndexConfiguration(): DuplicateIndexConfiguration

    /** The roots of the subtrees that are indexed. */
    fun findIndexedElements(ast: LighterAST): List<LighterASTNode>

    /** Noise nodes are left out of hashes and sizes. */
    fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean

    /** An anonymized token hashes by its type alone, not by its text. */
    fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean

    /** An inseparable node is part of a duplicate only as a whole; the children of a separable one may form smaller duplicates. */
    fun isInseparableAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean

    /** A node that is never reported as a duplicate by itself. */
    fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean

    /** What the node adds to the size of a duplicate. */
    fun weightOf(ast: LighterAST, node: LighterASTNode): Int

    /** The node's hash from its (non-noise) children, hashed by the hasher. */
    fun getNormalizedHash(hasher: LightAstNodeHasher, ast: LighterAST, node: LighterASTNode, nodeChildren: List<LighterASTNode>): Long

    fun createConfigurationPanel(state: DuplicateInspectionConfiguration): JPanel

    fun createIndexConfigurable(): Configurable

    fun createDefaultConfiguration(): DuplicateInspectionConfiguration

    /** The clone as reported: its fragments adjusted to the language's boundaries, or null to drop it. */
    fun processDuplicate(project: Project, textClone: TextClone): TextClone?
}

/** The presentable name, read as a property. */
val DuplicateScope.presentableName: String
    get() = getPresentableName()
