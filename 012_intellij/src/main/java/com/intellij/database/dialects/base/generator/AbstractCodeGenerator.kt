/*
 * Builds a database script as a tree of operations under one root producer, links them by
 * dependencies, then emits their text. A subclass fills the scenario in prepareScenario. resolve
 * links each operation's requirements to the operations whose effects match them. transform hangs
 * the root's children under sink operations and repeatedly finds and breaks dependency cycles with
 * subclass-supplied edge fixers. produce runs the root producer, and text written inside coding
 * blocks collects in the shared builder until the outermost block flushes it into context.script.
 */
package com.intellij.database.dialects.base.generator

import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.model.DataType
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.script.generator.AutoNeverAlways
import com.intellij.database.script.generator.CodeTextBuilder
import com.intellij.database.script.generator.ScriptConsumer
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.util.ObjectPath
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.FactoryMap
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.TreeTraversal
import java.util.LinkedList

abstract class AbstractCodeGenerator(val context: ScriptingContext) {
  protected val scenario = Scenario(createRootProducer())
  /**
   * Non-null only when the task has a consumer; prepareOutput then groups operations under one
   * sink per consumer tag instead of one shared sink.
   */
  protected val outputFactory: ((BasicElement) -> Operation)? = context.task.consumer?.let { createOutputFactory(it) }

  val builder: CodeTextBuilder = context.builder

  val internalScenario: Scenario get() = scenario

  abstract fun prepareScenario()

  private fun createRootProducer(): Producer {
    return SimpleProducer(ROOT) {
      processOperations(context, nestedOperations, AbstractCodeGeneratorCreateRootProducerClosure1x1(this@AbstractCodeGenerator))
    }
  }

  open fun clear() {}
  open fun makeOperation(element: BasicElement): Operation? = null

  open fun resolve() {
    // Maps effect type, then target path, to the operation providing it; both this map and a trie
    // of every target path go to the closure that expands each requirement.
    val effectsByType = HashMap<Any?, MutableMap<ObjectPath, Operation>>()
    val trie = ObjectPathTrie()
    val operations = scenario.traverse().bfsTraversal()
    for (operation in operations) {
      for (e in operation.effects) {
        // A second provider of the same type and target replaces the first in the map; this is
        // logged as an error unless the target is an argument.
        val prev = effectsByType.getOrPut(e.type) { mutableMapOf() }.put(e.target, operation)
        if (prev != null && e.target.kind != ObjectKind.ARGUMENT) {
          LOG.error("Effect $e provided by $operation (${element(operation)}) and $prev (${element(prev)})")
        }
        trie.add(e.target)
      }
    }
    for (operation in operations) {
      // Links are rebuilt from scratch, so calling resolve again after a fixer runs does not keep
      // stale links.
      operation.unlinkAll() // cut all links
      val req = JBIterable.from(operation.requires).flatten(AbstractCodeGeneratorResolveInlinedForEachLambda1(effectsByType, trie))
      operation.link(req)
    }
  }

  open fun transform() {
    prepareOutput()

    breakCycles()
  }

  private fun breakCycles() {
    // Stops when no cycle is found or when a cycle cannot be broken; without the second exit the
    // same cycle would be found forever.
    while (true) {
      val cycle = findCycle() ?: return
      if (!breakCycle(cycle)) {
        return
      }
    }
  }

  protected open fun breakCycle(cycle: List<Operation>): Boolean {
    return breakByEdge(cycle)
  }

  protected open fun preferForward(): Boolean = false

  private fun breakByEdge(cycle: List<Operation>): Boolean {
    // s is the cycle's earliest operation in pre-order. With size 3 and s = 1, i runs 3, 2, 1, 0
    // and visits the edges 1→2, 0→1, 2→0, then 1→2 again. The first visit allows only backward
    // fixers and the last only forward ones.
    val s = findCycleMin(cycle)
    val size = cycle.size
    // Fixers receive the parent of the cycle's first operation; that operation must have a parent.
    val root = cycle.first().parent!!
    val fixers = getEdgeFixers()
    if (fixers.isEmpty()) return false
    for (i in size downTo 0) {
      val p = s + i + size
      val cur = cycle[p % size]
      val next = cycle[(p + 1) % size]
      val fwOnly = i == 0
      val bkOnly = i == size
      // A return inside this inlined lambda leaves breakByEdge right after the first fixer
      // succeeds.
      forEachEdge(cur, next) { op1: Operation, op2: Operation ->
        for (fixer in fixers) {
          if ((fwOnly && fixer.isBackward) ||
              (bkOnly && !fixer.isBackward) ||
              !fixer.fix(root, op1, op2, outputFactory)) continue
          // A fix can change operations or their effects, so all links are rebuilt before the next
          // cycle search.
          if (fixer.requiresResolve()) {
            resolve()
          }
          return true
        }
      }
    }

    return false
  }

  private fun findCycleMin(cycle: List<Operation>): Int {
    // Returns the index of the smallest operation; on ties the earlier index is kept.
    val cmp = cycle.createPreOrderComparator()
    var mini = 0
    for (index in 1 until cycle.size) {
      if (cmp.compare(cycle[mini], cycle[index]) > 0) mini = index
    }
    return mini
  }

  private inline fun forEachEdge(op1: Operation, op2: Operation, action: (Operation, Operation) -> Unit) {
    // Pairs each operation in op2's traversal with those of its preceders that lie in the set
    // built from op1's traversal.
    val targets = op1.traverse().traverse().addAllTo(HashSet())
    for (so2 in op2.traverse()) {
      for (so1 in so2.preceders) {
        if (targets.contains(so1)) action(so1, so2)
      }
    }
  }

  open fun getEdgeFixers(): List<EdgeFixer> = emptyList()

  private fun findCycle(): List<Operation>? {
    val visited = HashSet<Operation>()
    // visited is shared by both closures and is filled as operations are left during the walk.
    val traverser = traversePreceders().expandAndFilter(AbstractCodeGeneratorFindCycleTraverserClosure(visited))
    val iterable = scenario.traverse().bfsTraversal().filter(AbstractCodeGeneratorFindCycleClosure(visited))
    for (root in iterable) {
      val tracer = traverser.withRoot(root).biOrderDfsTraversal().typedIterator<TreeTraversal.TracingIt<Operation>>()
      while (tracer.advance()) {
        val op = tracer.current()

        // incidence counts how many times op is on the current DFS path: +1 when entered, -1 when
        // left.
        op.incidence += if (tracer.isDescending) 1 else -1
        if (!tracer.isDescending) {
          visited.add(op)
        }

        // op was entered again while still on the current path: collect the cycle
        if (op.incidence >= 2) {
          // The backtrace starts at op, keeps each step until op appears again, and resets
          // incidence on every step. For the path A→B→C→B it yields [B, C].
          val backtrace = LinkedList<Operation>()
          var add = true
          for (step in tracer.backtrace()) {
            step.incidence = 0
            if (add) add = backtrace.isEmpty() || step != op
            if (add) backtrace.add(step)
          }
          return backtrace
        }
      }
    }

    return null
  }

  private fun prepareOutput() {
    if (outputFactory != null) {
      // Iterates over a copy because each operation's parent is changed inside the loop.
      val newArrayList = ContainerUtil.newArrayList(scenario.root.nestedOperations)
      for (op in newArrayList) {
        val out = outputFactory.invoke(element(op))
        op.parent = out
      }
    }
    else {
      // Without a consumer, one untagged sink takes the root's children and sits under the root.
      val sink = Operation(SinkProducer<Any?>(context, null, null))
      sink.stealChildrenFrom(scenario.root)
      sink.parent = scenario.root
    }
  }

  private fun <T> createOutputFactory(consumer: ScriptConsumer<T>): (BasicElement) -> Operation {
    // Sinks are created lazily, one per tag, each placed under the root; a null tag is a valid
    // key.
    val sinks = FactoryMap.create<T?, Operation> { tag: T? ->
      val operation = Operation(SinkProducer(context, tag, consumer))
      operation.parent = scenario.root
      operation
    }
    return AbstractCodeGeneratorCreateOutputFactoryClosure(sinks, consumer)
  }

  open fun produce(op: Operation) {
    op.producer.produce()
  }

  fun produce() {
    produce(scenario.root)
  }

  protected open fun isNewCodeGen(): Boolean = true

  fun coding(locus: ScriptLocus? = null, indent: Boolean = false, block: () -> Unit) {
    val oldContext = context.locus
    // An explicit locus wins. OUTSIDE turns into IN_STATEMENT, and any other current locus is
    // kept.
    val newContext = locus ?: if (oldContext == ScriptLocus.OUTSIDE) ScriptLocus.IN_STATEMENT else oldContext
    val savedIndentation = builder.getCurrentIndentationState()
    try {
      context.locus = newContext
      if (indent) builder.indent()
      block()
    }
    finally {
      // Indentation and locus are restored even if block throws. Only a block entered from OUTSIDE
      // flushes, so text from nested coding calls becomes one statement.
      builder.returnToIndentation(savedIndentation)
      context.locus = oldContext
      val complete = oldContext == ScriptLocus.OUTSIDE && newContext != ScriptLocus.OUTSIDE && builder.isNotEmpty()
      if (complete) flush()
    }
  }

  protected fun newCoding(block: (NewCodingAdapter) -> Unit) {
    coding {
      block(context.adapter)
      context.adapter.newLine()
    }
  }

  fun flush() {
    if (builder.isNotEmpty()) {
      flush(SimpleCompositeText(builder))
    }
    // The builder is cleared even when it had nothing to flush.
    builder.clearAll()
  }

  private fun flush(statement: CompositeText) {
    context.script.add(statement)
  }

  fun quote(e: BasicElement, name: String? = e.realName): String? {
    return if (name != null) {
      // The flag is true only for a named element whose name is scripted and not quoted.
      context.naming.nameToScript(name, e is BasicNamedElement && e.isNameScripted && !e.isNameQuoted)
    }
    else null
  }

  protected fun BasicElement.currentScopeName(renameScr: String? = null): String {
    // Takes the rename, else the quoted real name, else "???". A schema qualifier adds a prefix
    // only when useSchemaName allows it; any other qualifier is qualified recursively. With AUTO,
    // table t in the current schema s gives t, and from another schema gives s.t.
    val name = renameScr ?: quote(this) ?: "???"
    return when (val qualifier = context.helper.qualifier(this)) {
      is BasicSchema -> {
        val schemaName = qualifier.realName
        val prefix = if (schemaName != null && useSchemaName(schemaName)) quote(qualifier, schemaName) + "." else ""
        prefix + name
      }
      null -> name
      else -> qualifier.currentScopeName() + "." + name
    }
  }

  @JvmName("currentScopeNameOf")
  fun currentScopeName(e: BasicElement, renameScr: String? = null): String = e.currentScopeName(renameScr)

  /**
   * With AUTO, the schema is written only when it differs from the context's current schema.
   */
  private fun useSchemaName(schemaName: String?): Boolean {
    return when (schemaName) {
      null -> false
      else -> when (context.options.get(ScriptingOptionStatic.CONSIDER_SCHEMA_NAME)) {
        AutoNeverAlways.NEVER -> false
        AutoNeverAlways.ALWAYS -> true
        AutoNeverAlways.AUTO -> schemaName != context.currentSchemaName
      }
    }
  }

  fun script(d: DataType): String {
    return context.helper.script(d, context.options)
  }

  protected fun NewCodingAdapter.alterTable(table: BasicLikeTable?, scrName: String?): NewCodingAdapter {
    // Emits "alter", the helper's table term, then the scoped table name through the closure.
    return +"alter" + context.helper.getTableTerm(table) + AbstractCodeGeneratorAlterTableInlinedOrErrorClosure(this, table?.currentScopeName(scrName))
  }

  protected fun NewCodingAdapter.alterColumn(c: BasicLikeColumn?, scrName: String?): NewCodingAdapter {
    return alterTable(c?.likeTable, null) + "alter column" + ScriptingContextNewCodingAdapterClosure(this, scrName)
  }

  abstract class EdgeFixer {
    abstract fun fix(root: Operation, op1: Operation, op2: Operation, parent: ((BasicElement) -> Operation)?): Boolean
    open val isBackward: Boolean get() = false
    open fun requiresResolve(): Boolean = false
  }

  /**
   * Produces its nested operations first. It then hands the result to the consumer with its tag
   * when both are set, and otherwise stores it in context.result.
   */
  class SinkProducer<T>(val context: ScriptingContext, val tag: T?, val consumer: ScriptConsumer<T>?) : Producer(SINK) {
    fun ignoreDeps(): Boolean = consumer?.ignoreDependencies() == true

    override fun produce() {
      processOperations(context, nestedOperations, AbstractCodeGeneratorSinkProducerProduceClosure)
      if (tag != null && consumer != null)
        consumer.consume(createResult(context), tag)
      else
        context.result = createResult(context)
    }
  }

  companion object {
    /**
     * Root and sink operation types; ERROR is public.
     */
    protected val ROOT = OperationType("root")
    protected val SINK = OperationType("text sink")
    val ERROR = OperationType("error")
    val LOG: Logger = Logger.getInstance(AbstractCodeGenerator::class.java)
  }
}
