/*
 * Renders a Scenario as a Graphviz dot graph. build sets the graph attributes, then draws the
 * unsatisfied required effects, then the operation tree as nested clusters, then gray dashed
 * preceder edges for every traversed operation. Node ids are derived lazily from the parent chain
 * and cached in ids and revIds, so an operation keeps one id. unsatisfied must run before any
 * operation is drawn, because operationDetails links to the ids it records in unsatisfiedIds. When
 * orders is given, the layout turns left-to-right and each listed sequence is chained with red
 * edges.
 */
package com.intellij.database.dialects.base.generator

import com.intellij.database.util.BasicPaths
import java.util.Locale

/*
  dot file visualization
 */
class ScenarioDot(private val scenario: Scenario, private val orders: Map<Operation, List<Operation>>? = null) {
  private val ids = HashMap<Operation, String>()
  private val revIds = HashMap<String, Operation>()
  private val unsatisfiedIds = HashMap<RequiredEffect, String>()
  private val orderMode = orders != null

  private fun <T> ifElse(condition: Boolean, i: T, e: T): T = if (condition) i else e

  fun build(res: StringBuilder = StringBuilder()): StringBuilder {
    Dot(res).graph("") {
      graphAttrs("rankdir" to ifElse(orderMode, "LR", "BT"), "style" to "dashed", "compound" to "true")
      nodesAttrs("shape" to "box", "style" to "rounded")
      unsatisfied(this)
      operation(this@graph, scenario.root)
      scenario.traverse().forEach { connect(this@graph, it) }
    }
    return res
  }

  @Suppress("SpellCheckingInspection")
  private fun unsatisfied(dot: Dot) {
    val unsatisfied = linkedSetOf<RequiredEffect>()
    val satisfied = linkedSetOf<Effect>()
    val trie = ObjectPathTrie()
    scenario.traverse().forEach { op ->
      satisfied.addAll(op.effects)
      op.effects.forEach { trie.add(it.target) }
      unsatisfied.addAll(op.requires)
    }
    // The predicate is built from a trie of all effect targets plus the set of produced effects;
    // whatever it does not remove gets an orange node.
    unsatisfied.removeIf(ScenarioDotUnsatisfiedClosure2(trie, satisfied))
    var i = 0
    sortedRE(unsatisfied).forEach { re ->
      val eid = "e_$i"
      i++
      unsatisfiedIds[re] = eid
      dot.node(eid, "label" to label(re), "style" to "dashed", "color" to "orange")
    }
  }

  private fun connectOrder(dot: Dot, order: List<Operation>) {
    // Links consecutive pairs only: for [a, b, c] the edges are a→b and b→c.
    order.forEachIndexed { i, o ->
      order.getOrNull(i + 1)?.let {
        dot.edge(id(o), id(it), "color" to "red", "arrowhead" to "vee", "weight" to "100")
      }
    }
  }

  private fun connect(dot: Dot, op: Operation) {
    val p = sortedO(op.preceders)
    if (p.isNotEmpty()) {
      val s = id(op)
      dot.edges(s, p.map { id(it) }, "color" to "gray", "style" to "dashed", "weight" to "1")
    }
  }

  private fun operations(dot: Dot, ops: Iterable<Operation>) {
    sortedO(ops).forEach { operation(dot, it) }
  }

  /**
   * On a cache miss, every sibling gets an id at once: its index in sortedO order is appended to
   * the parent's id. The root gets "n", its children "n_0", "n_1", and so on.
   */
  private fun id(op: Operation): String {
    ids[op]?.let { return it }
    val p = op.parent
    if (p == null) {
      assignId(op, "n")
    }
    else {
      val pid = id(p)
      sortedO(p.nestedOperations).forEachIndexed { i, n -> assignId(n, "${pid}_$i") }
    }
    return ids[op]!!
  }

  private fun assignId(op: Operation, id: String) {
    var newId = id
    // On a collision, a counter suffix is tried: "n_0!1", then "n_0!2", until one is free.
    if (revIds[id] != null) {
      var cnt = 1
      do {
        newId = "$id!$cnt"
        cnt++
      }
      while (revIds[newId] != null)
    }
    ids[op] = newId
    revIds[newId] = op
  }

  @Suppress("SpellCheckingInspection")
  private fun label(op: Operation): String {
    // The surrounding angle brackets make dot read this as an HTML-like label, so the text parts
    // are XML-escaped.
    val s = StringBuilder("<")
    s.append("<b>").append(xmlEsc(op.producer.shortText())).append("</b>")
    s.append("<br align=\"left\"/>")
    s.append(op.element?.let { xmlEsc(BasicPaths.of(it).displayName) }
             ?: op.effects.firstOrNull()?.let { xmlEsc(it.target.displayName) }
             ?: "")
    s.append('>')
    return s.toString()
  }

  @Suppress("SpellCheckingInspection")
  private fun label(re: RequiredEffect): String {
    val s = StringBuilder("<")
    s.append("<b>").append(re.type.name).append("</b>")
    // EXACT adds nothing; any other match appends its lowercased name followed by "of".
    s.append(if (re.match == RequiredEffect.EffectMatch.EXACT) "" else " ${re.match.name.lowercase(Locale.getDefault())} of")
    s.append("<br align=\"left\"/>")
    s.append(xmlEsc(re.target.displayName))
    s.append('>')
    return s.toString()
  }

  private fun operationDetails(dot: Dot, op: Operation) {
    val id = id(op)
    dot.node(id, "label" to label(op))
    sortedRE(op.requires).forEach { re -> unsatisfiedIds[re]?.let { dot.edge(id(op), it, "style" to "dashed", "color" to "orange") } }
  }

  private fun operation(dot: Dot, op: Operation) {
    operationDetails(dot, op)
    if (op.nestedOperations.isNotEmpty()) {
      // The "cluster_" prefix makes dot draw the subgraph as a box. With compound=true, ltail
      // clips the edge at the cluster border.
      val clusterId = "cluster_${id(op)}"
      dot.graph(clusterId) {
        operations(this, op.nestedOperations)
      }
      dot.edge(id(op.nestedOperations.first()), id(op), "ltail" to clusterId, "arrowhead" to "diamond", "color" to "gray50",
               "weight" to "200")
    }
    val p = sortedO(op.flatPreceders)
    if (p.isNotEmpty()) {
      val s = id(op)
      dot.edges(s, p.map { id(it) }, "weight" to "10")
    }
    orders?.get(op)?.let { ops ->
      ops.minus(op.nestedOperations).forEach { operation(dot, it) }
      connectOrder(dot, ops)
    }
  }
}
