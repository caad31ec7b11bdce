// Stand-in for the host IDE's duplicate detector: hashes the nodes of a light tree bottom-up by a language scope's rules. A token
// hashes by its type when the rules anonymize it, else by its type and text; any other node hashes as the rules make of its
// children's hashes, noise children left out. Hashes are kept per node.
package com.jetbrains.clones.core

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode

class LightAstNodeHasher(
    private val ast: LighterAST,
    private val isNoise: (LighterASTNode) -> Boolean,
    private val isAnonymized: (LighterASTTokenNode) -> Boolean,
    private val normalizedHash: (LightAstNodeHasher, LighterASTNode, List<LighterASTNode>) -> Long
) {
    class HashInfo(val hash: Long)

    private val hashes = HashMap<LighterASTNode, HashInfo>()

    fun getHashInfo(node: LighterASTNode): HashInfo = hashes.getOrPut(node) {
        val hash = if (node is LighterASTTokenNode) {
            val typeHash = node.tokenType.toString().hashCode().toLong()
            if (isAnonymized(node)) typeHash else longHash(listOf(typeHash, node.text.toString().hashCode().toLong()))
        }
        else {
            normalizedHash(this, node, ast.getChildren(node).filterNot(isNoise))
        }
        HashInfo(hash)
    }
}

/** One hash of the values, in order. */
fun longHash(values: List<Long>): Long = values.fold(17L) { hash, value -> hash * 31 + value }
