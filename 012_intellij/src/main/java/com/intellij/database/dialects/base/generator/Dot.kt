package com.intellij.database.dialects.base.generator

/**
 * Writes a graph in the dot language of graphviz.
 */
class Dot(private val out: StringBuilder, private val depth: Int = 0) {
  private fun indent() = "  ".repeat(depth)

  fun graph(name: String, block: Dot.() -> Unit) {
    // Only the outermost graph is a digraph. Every graph nested in it is written as a subgraph.
    out.append(indent()).append(if (depth == 0) "digraph " else "subgraph ").append(quoteId(name)).append(" {\n")
    Dot(out, depth + 1).block()
    out.append(indent()).append("}\n")
  }

  fun graphAttrs(vararg attrs: Pair<String, String>) {
    out.append(indent()).append("  graph").append(attrList(attrs)).append(";\n")
  }

  fun nodesAttrs(vararg attrs: Pair<String, String>) {
    out.append(indent()).append("  node").append(attrList(attrs)).append(";\n")
  }

  fun node(id: String, vararg attrs: Pair<String, String>) {
    out.append(indent()).append("  ").append(quoteId(id)).append(attrList(attrs)).append(";\n")
  }

  fun edge(from: String, to: String, vararg attrs: Pair<String, String>) {
    out.append(indent()).append("  ").append(quoteId(from)).append(" -> ").append(quoteId(to)).append(attrList(attrs)).append(";\n")
  }

  fun edges(from: String, to: List<String>, vararg attrs: Pair<String, String>) {
    for (t in to) edge(from, t, *attrs)
  }

  private fun attrList(attrs: Array<out Pair<String, String>>): String =
    if (attrs.isEmpty()) "" else attrs.joinToString(", ", " [", "]") { (k, v) -> k + "=" + (if (v.startsWith("<")) v else quoteId(v)) }

  /**
   * Backslashes are doubled before quotes are escaped, or the backslash put before a quote would
   * be doubled too. Example: a"b becomes "a\"b".
   */
  private fun quoteId(id: String): String = "\"" + id.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}

/**
 * "&" goes first, so the entities made by the later replacements are not escaped again. Example:
 * "<" gives "&lt;", not "&amp;lt;".
 */
fun xmlEsc(s: String): String = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/**
 * Operations in the order a pre-order walk of the scenario meets them.
 */
internal fun sortedO(operations: Iterable<Operation>): List<Operation> = operations.sortedWith(PreOrderComparator())

/**
 * Requirements by type, then path.
 */
internal fun sortedRE(effects: Iterable<RequiredEffect>): List<RequiredEffect> =
  effects.sortedWith(compareBy({ it.type.ordinal }, { it.target.displayName }, { it.match.ordinal }))
