// Stand-in for the host IDE's duplicate detector ("locate duplicates"): for each file whose language has a registered scope
// (com.jetbrains.clones.languageScope, by the language's id or the file type's name), hashes the light tree under the scope's indexed nodes by the scope's
// rules (noise left out, tokens anonymized as its settings say), weighs each node (its own weight and its children's), and groups
// the nodes, and the runs of children of the nodes the scope lets be split, that hash alike and weigh at least the smallest size of
// the scope's inspection settings. A group that lies wholly inside the fragments of a larger group is left out; each group goes
// through the scope's processDuplicate before it is reported.
package com.jetbrains.clones.core

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.TreeBackedLighterAST
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.jetbrains.clones.languagescope.DuplicateScope
import com.jetbrains.clones.languagescope.common.CommonDuplicateInspectionConfiguration
import com.jetbrains.clones.structures.TextClone
import com.jetbrains.clones.structures.TextFragment

class DuplicateDetector(private val project: Project) {
    /** A group of duplicated fragments: the scope that found them, the weight of each, and the fragments. */
    class Duplicate(val scope: DuplicateScope, val size: Int, val clone: TextClone)

    private class Candidate(val scope: DuplicateScope, val fragment: TextFragment, val size: Int)

    /** The groups of duplicated fragments among the files, the largest first. */
    fun findDuplicates(files: List<PsiFile>): List<Duplicate> {
        val scopes = EP_NAME.extensionList
        val candidates = LinkedHashMap<Pair<DuplicateScope, Long>, MutableList<Candidate>>()
        for (file in files) {
            val scope = scopes.firstOrNull { it.languageName == file.language.id || it.languageName == file.fileType.name } ?: continue
            val settings = scope.createDefaultConfiguration() as? CommonDuplicateInspectionConfiguration
            if (settings != null && !settings.isEnabled) continue
            collect(scope, file, settings?.let { maxOf(it.minSize, it.minSignificance, 1) } ?: 1) { hash, candidate ->
                candidates.getOrPut(scope to hash) { ArrayList() }.add(candidate)
            }
        }
        val groups = candidates.values
            .map { group -> group.fold(ArrayList<Candidate>()) { kept, c -> if (kept.none { it.overlaps(c) }) kept.add(c); kept } }
            .filter { it.size > 1 }
            .sortedWith(compareByDescending<List<Candidate>> { it[0].size }.thenByDescending { it[0].fragment.range.length })
        val kept = ArrayList<List<Candidate>>()
        for (group in groups) {
            if (group.all { c -> kept.any { k -> k.any { it.contains(c) } } }) continue
            kept.add(group)
        }
        return kept.mapNotNull { group ->
            val clone = TextClone(group[0].fragment, group.drop(1).map { it.fragment })
            group[0].scope.processDuplicate(project, clone)?.let { Duplicate(group[0].scope, group[0].size, it) }
        }
    }

    private fun collect(scope: DuplicateScope, file: PsiFile, minSize: Int, add: (Long, Candidate) -> Unit) {
        val virtualFile = file.virtualFile ?: return
        val ast: LighterAST = TreeBackedLighterAST(file.node)
        val hasher = LightAstNodeHasher(ast, { scope.isNoise(ast, it) }, { scope.isAnonymized(ast, it) },
                                        { h, node, children -> scope.getNormalizedHash(h, ast, node, children) })
        val weights = HashMap<LighterASTNode, Int>()
        fun children(node: LighterASTNode) = ast.getChildren(node).filterNot { scope.isNoise(ast, it) }
        fun weight(node: LighterASTNode): Int =
            weights.getOrPut(node) { scope.weightOf(ast, node) + children(node).sumOf { weight(it) } }
        fun candidate(start: Int, end: Int, size: Int) = Candidate(scope, TextFragment(virtualFile, TextRange(start, end)), size)

        fun visit(node: LighterASTNode) {
            if (scope.isNoise(ast, node)) return
            val size = weight(node)
            if (size >= minSize && !scope.isIgnoredAsDuplicate(ast, node)) {
                add(hasher.getHashInfo(node).hash, candidate(node.startOffset, node.endOffset, size))
            }
            val children = children(node)
            if (!scope.isInseparableAsDuplicate(ast, node)) {
                // runs of two or more of the children
                for (first in children.indices) {
                    var runSize = 0
                    val hashes = ArrayList<Long>()
                    for (last in first until children.size) {
                        runSize += weight(children[last])
                        hashes.add(hasher.getHashInfo(children[last]).hash)
                        if (last > first && runSize >= minSize) {
                            add(longHash(hashes), candidate(children[first].startOffset, children[last].endOffset, runSize))
                        }
                    }
                }
            }
            children.forEach { visit(it) }
        }
        scope.findIndexedElements(ast).forEach { visit(it) }
    }

    private fun Candidate.overlaps(other: Candidate) = fragment.file == other.fragment.file && fragment.range.intersectsStrict(other.fragment.range)

    private fun Candidate.contains(other: Candidate) = fragment.file == other.fragment.file && fragment.range.contains(other.fragment.range)

    companion object {
        @JvmField
        val EP_NAME: ExtensionPointName<DuplicateScope> = ExtensionPointName.create("com.jetbrains.clones.languageScope")
    }
}
