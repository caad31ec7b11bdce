package com.intellij.database.dialects.base.generator

import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.model.DataType
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ElementCreation
import com.intellij.database.model.ElementDeletion
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.script.generator.AutoNeverAlways
import com.intellij.database.script.generator.CodeTextBuilder
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.script.generator.ScriptingTask

/**
 * Writes the code of an operation on one element: its statements go to the context's script, one per coding block
 * begun outside any other statement.
 */
abstract class ElementProducer<out T : BasicElement?>(val context: ScriptingContext, type: OperationType, element: T) : Producer(type) {
  /**
   * A null element throws here, when the producer is made.
   */
  val element: T & Any = element!!

  val task: ScriptingTask get() = context.task
  val options: ScriptingOptions get() = context.options
  val builder: CodeTextBuilder get() = context.builder

  /**
   * Runs the block at the locus; the code written by the outermost block is flushed as one statement.
   */
  fun coding(locus: ScriptLocus? = null, indent: Boolean = false, block: () -> Unit) {
    val oldContext = context.locus
    // An explicit locus wins. Otherwise, code begun outside any statement counts as inside one,
    // and a nested block keeps its caller's locus.
    val newContext = locus ?: if (oldContext == ScriptLocus.OUTSIDE) ScriptLocus.IN_STATEMENT else oldContext
    val savedIndentation = builder.getCurrentIndentationState()
    try {
      context.locus = newContext
      if (indent) builder.indent()
      block()
    }
    finally {
      // This runs in finally, so indentation and locus are restored even when the block throws.
      builder.returnToIndentation(savedIndentation)
      context.locus = oldContext
      // Only the block that left OUTSIDE flushes, so nested blocks add to the same statement.
      // Nothing is flushed when no code was written.
      if (oldContext == ScriptLocus.OUTSIDE && newContext != ScriptLocus.OUTSIDE && builder.isNotEmpty()) flush()
    }
  }

  fun newCoding(block: NewCodingAdapter.() -> Unit) {
    coding {
      context.adapter.block()
      // Each new coding block ends its line.
      context.adapter.newLine()
    }
  }

  /**
   * A part of the statement being written.
   */
  fun <R> sqlClause(block: NewCodingAdapter.() -> R): R = context.adapter.block()

  fun flush() {
    if (builder.isNotEmpty()) context.script.add(SimpleCompositeText(builder))
    // The builder is cleared even when it held nothing, so the next statement starts empty.
    builder.clearAll()
    context.adapter.noNewLine()
  }

  fun quote(e: BasicElement, name: String? = e.realName): String? =
    name?.let { context.naming.nameToScript(it, e is BasicNamedElement && e.isNameScripted && !e.isNameQuoted) }

  /**
   * The element's name (or the scripted name given) qualified as far as needed in the current schema.
   */
  fun BasicElement.currentScopeName(renameScr: String? = null): String {
    // With neither a scripted name given nor a real name, "???" is written.
    val name = renameScr ?: quote(this) ?: "???"
    // A schema qualifies the name only when useSchemaName allows it. Any other qualifier is itself
    // qualified first. Example: column c of table t in schema s, when s is not current, gives
    // s.t.c.
    return when (val qualifier = context.helper.qualifier(this)) {
      is BasicSchema -> {
        val schemaName = qualifier.realName
        if (schemaName != null && useSchemaName(schemaName)) quote(qualifier, schemaName) + "." + name else name
      }
      null -> name
      else -> qualifier.currentScopeName() + "." + name
    }
  }

  /**
   * This has its own JVM name, as it compiles to the same signature as the currentScopeName
   * extension.
   */
  @JvmName("currentScopeNameOf")
  fun currentScopeName(e: BasicElement, renameScr: String? = null): String = e.currentScopeName(renameScr)

  /**
   * Whether a name in the schema is qualified by it.
   */
  protected fun useSchemaName(schemaName: String?): Boolean = schemaName != null && when (options[ScriptingOptionStatic.CONSIDER_SCHEMA_NAME]) {
    AutoNeverAlways.NEVER -> false
    AutoNeverAlways.ALWAYS -> true
    AutoNeverAlways.AUTO -> schemaName != context.currentSchemaName
  }

  /**
   * The name (of an object the model does not hold) as the script writes it.
   */
  val String.scr: String get() = context.naming.nameToScript(this, false)

  fun script(d: DataType): String = context.helper.script(d, options)

  /**
   * This has its own JVM name, as the extension compiles to the same signature as
   * script(DataType).
   */
  @JvmName("scriptOf")
  fun DataType.script(): String = script(this)

  fun BasicElement.quote(): String? = quote(this)

  fun commentStr(comment: String?): String = context.helper.commentStr(comment)

  /**
   * Whether the element's own name is written (not one the database made up, unless the options ask for those).
   */
  val BasicElement.useName: Boolean get() = useName(this, context)

  /**
   * The word for the table in "alter <term>": the helper's.
   */
  open fun BasicLikeTable?.getTableTerm(): String = context.helper.getTableTerm(this)

  fun NewCodingAdapter.alterTable(table: BasicLikeTable?, scrName: String?): NewCodingAdapter =
    +"alter" + table.getTableTerm() + AbstractCodeGeneratorAlterTableInlinedOrErrorClosure(this, table?.currentScopeName(scrName))

  fun NewCodingAdapter.alterColumn(c: BasicLikeColumn?, scrName: String?): NewCodingAdapter =
    alterTable(c?.likeTable, null) + "alter column" + ScriptingContextNewCodingAdapterClosure(this, scrName)

  /**
   * Writes the operations as statements of their own, each after those it needs.
   */
  fun produceNested(operations: Collection<Operation>) {
    // Operations already written, or done by their parent's statement, are left out. The set keeps
    // their order and holds each operation once.
    processOperations(context, LinkedHashSet(operations.filter { !it.produced && !it.provided }), AbstractCodeGeneratorSinkProducerProduceClosure)
  }

  /**
   * Whether the DBMS can make the change of the delta on its own (without recreating what holds the element).
   */
  fun isSupported(delta: ElementDelta<*>): Boolean {
    // Creation and deletion need both plain support and support alone for the task's version. An
    // empty alteration counts as supported. Any other delta does not.
    val version = task.version
    return when (delta) {
      is ElementCreation<*> -> context.helper.createProducer(context, delta.targetElement!!).let { it.canCreate()[version] && it.canCreateAlone()[version] }
      is ElementDeletion<*> -> context.helper.createDropProducer(context, delta.sourceElement!!).let { it.canDrop()[version] && it.canDropAlone()[version] }
      is ElementAlteration<*> -> context.helper.createAlterProducer(context, delta).let { it.isEmpty() || it.canProduce() }
      else -> false
    }
  }

  override fun shortText(): String = type.name + (element?.let { " " + it.kind.code() } ?: "")
}

/**
 * A producer of one statement naming its element.
 */
abstract class NamedElementProducer<T : BasicElement>(context: ScriptingContext, type: OperationType, element: T) :
  ElementProducer<T>(context, type, element) {
  /**
   * The element's quoted name, or null when it has no real name.
   */
  fun nameScr(): String? = quote(element)

  fun fqName(): String = currentScopeName(element)
}
