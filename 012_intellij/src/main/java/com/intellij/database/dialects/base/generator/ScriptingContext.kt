/*
 * Holds the state of one SQL script generation run for a ScriptingTask: the model, current
 * database and schema names, options, collected script pieces, the result, a shared
 * CodeTextBuilder and a naming service. For alter tasks it also indexes each delta by its source
 * and by its target element. The inner NewCodingAdapter writes into the shared builder. Binary
 * plus and minus append fragments, strings or lambdas; minus glues the first text to what precedes
 * it. Unary operators and startBlock mark a block start, so a pending separator and optional
 * newline are written before the block's first non-empty text.
 */
package com.intellij.database.dialects.base.generator

import com.intellij.database.model.ElementDelta
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.script.CompositeText
import com.intellij.database.script.generator.CodeTextBuilder
import com.intellij.database.script.generator.NamingService
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.script.generator.ScriptingAlterTask
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.script.generator.ScriptingResult
import com.intellij.database.script.generator.ScriptingTask
import com.intellij.database.script.generator.getAnyCurrentDatabase
import com.intellij.database.script.generator.getAnyCurrentSchema
import com.intellij.database.script.generator.getAnyModel
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.util.containers.ContainerUtil

class ScriptingContext(
  val project: Project,
  val task: ScriptingTask,
  val helper: ScriptGeneratorHelper,
) {
  /**
   * Recomputed on every access from the task; the !! throws if the task yields no model.
   */
  val model: BasicModel get() = getAnyModel(task)!!
  var currentDatabaseName: String? = getAnyCurrentDatabase(task)?.realName
  var currentSchemaName: String? = getAnyCurrentSchema(task)?.realName
  val sqlLang: SqlLanguageDialect? get() = helper.sqlLang
  val sqlDef: ParserDefinition? get() = helper.sqlDef
  var options: ScriptingOptions = task.options
  val script = mutableListOf<CompositeText>()
  var result: ScriptingResult? = null
  val builder = CodeTextBuilder()
  val adapter = NewCodingAdapter()
  var locus = ScriptLocus.OUTSIDE
  /**
   * Built once from the task's model and current database, so later assignments to
   * currentDatabaseName do not change it.
   */
  val naming: NamingService = helper.getNamingService(getAnyModel(task), getAnyCurrentDatabase(task))
  val sharedData: MutableMap<Key<*>, Any> = ContainerUtil.newHashMap()

  /**
   * Both maps are filled only for a ScriptingAlterTask and stay empty otherwise; if two deltas
   * share an element, the later one replaces the earlier.
   */
  val bySource = HashMap<BasicElement, ElementDelta<*>>()
  val byTarget = HashMap<BasicElement, ElementDelta<*>>()

  init {
    // index the alter task's deltas by their source and target elements
    (task as? ScriptingAlterTask)?.correspondence?.forEach {
      it.sourceElement?.also { s ->
        bySource[s] = it
      }
      it.targetElement?.also { t ->
        byTarget[t] = it
      }
    }
  }

  inner class NewCodingAdapter {
    /**
     * Writes into the same builder as the enclosing context, so text from both lands in one
     * buffer.
     */
    val builder = this@ScriptingContext.builder
    val EOLN: () -> Unit = ScriptingContextNewCodingAdapterEOLNClosure(this)
    val eoln: () -> Unit get() = EOLN
    /**
     * One-shot flag: the next non-empty appendSimple skips its leading space and clears it.
     */
    var noSpace = false
    /**
     * Cleared by onStart when the first non-empty text of a block is appended.
     */
    var blockStart = false

    var startWithNewLine = false
    fun withNewLines(nl: Boolean = true, block: () -> Unit) {
      val prev = startWithNewLine.also { startWithNewLine = nl }
      block()
      startWithNewLine = prev
    }

    var onNewLine = false
    /**
     * While set, each new block first gets this character added to the last line, unless the text
     * already ends with it ignoring spaces.
     */
    var separator: Char? = null
    fun separated(separator: Char = ',', block: () -> Unit) {
      val prev = this.separator
      this.separator = separator
      block()
      this.separator = prev
    }

    /**
     * Wraps the fragment in a lambda and reuses the lambda overload; a null fragment appends
     * nothing.
     */
    operator fun NewCodingAdapter.plus(t: CompositeText.Fragment?): NewCodingAdapter = this + {
      t?.let { appendSimple(it.text, it.kind, it.error) }
    }

    operator fun NewCodingAdapter.minus(t: CompositeText.Fragment?): NewCodingAdapter = this - {
      t?.let { appendSimple(it.text, it.kind, it.error) }
    }

    operator fun NewCodingAdapter.plus(s: CharSequence?): NewCodingAdapter = this + { s?.let { appendSimple(s) } }

    operator fun NewCodingAdapter.minus(s: CharSequence?): NewCodingAdapter = this - { s?.let { appendSimple(s) } }

    operator fun NewCodingAdapter.plus(op: () -> Any?): NewCodingAdapter = apply {
      op()
    }

    /**
     * Sets noSpace before running op, so for example appending "a" and then minus "(" yields "a("
     * instead of "a (". If op appends nothing, the flag stays pending for later text.
     */
    operator fun NewCodingAdapter.minus(op: () -> Any?): NewCodingAdapter = apply {
      noSpace = true
      op()
    }

    /**
     * Saves blockStart and raises it before appending. If the text was null or empty, nothing
     * consumed the flag, so the previous value comes back; otherwise onStart has already cleared
     * it and it stays false.
     */
    operator fun CharSequence?.unaryPlus(): NewCodingAdapter = this@NewCodingAdapter.apply {
      val prev = blockStart
      blockStart = true
      plus(this@unaryPlus)
      if (blockStart) blockStart = prev
    }

    /**
     * The text as a new block, like +text.
     */
    @JvmName("unaryPlusText")
    fun unaryPlus(text: CharSequence?): NewCodingAdapter = text.unaryPlus()

    /**
     * The text as a new block glued to what is before it, like -text.
     */
    @JvmName("unaryMinusText")
    fun unaryMinus(text: CharSequence?): NewCodingAdapter = text.unaryMinus()

    operator fun CharSequence?.unaryMinus(): NewCodingAdapter = this@NewCodingAdapter.apply {
      val prev = blockStart
      blockStart = true
      minus(this@unaryMinus)
      if (blockStart) blockStart = prev
    }

    operator fun CompositeText.Fragment?.unaryPlus(): NewCodingAdapter = this@NewCodingAdapter.apply {
      val prev = blockStart
      blockStart = true
      plus(this@unaryPlus)
      if (blockStart) blockStart = prev
    }

    operator fun CompositeText.Fragment?.unaryMinus(): NewCodingAdapter = this@NewCodingAdapter.apply {
      val prev = blockStart
      blockStart = true
      minus(this@unaryMinus)
      if (blockStart) blockStart = prev
    }

    operator fun (() -> Any?).unaryPlus(): NewCodingAdapter = this@NewCodingAdapter.apply {
      val prev = blockStart
      blockStart = true
      plus(this@unaryPlus)
      if (blockStart) blockStart = prev
    }

    operator fun (() -> Any?).unaryMinus(): NewCodingAdapter = this@NewCodingAdapter.apply {
      val prev = blockStart
      blockStart = true
      minus(this@unaryMinus)
      if (blockStart) blockStart = prev
    }

    /**
     * Same save and restore as the unary operators, applied to any block of appends.
     */
    fun startBlock(block: () -> Unit) = apply {
      val prev = blockStart
      blockStart = true
      block()
      if (blockStart) blockStart = prev
    }

    fun <T> Iterable<T>.joined(sep: String = ", ", t: (T) -> Unit): () -> Unit =
      ScriptingContextNewCodingAdapterJoinedClosure(this@NewCodingAdapter, this, t, sep)

    @JvmName("joinedItems")
    fun <T> joined(items: Iterable<T>, sep: String = ", ", t: (T) -> Unit): () -> Unit = items.joined(sep, t)

    fun noSpace() {
      noSpace = true
    }

    /**
     * Emits a line comment prefixed with "-- " and ending in a newline, tagged with the COMMENT
     * kind and an optional error.
     */
    fun comment(text: CharSequence, error: String? = null) {
      appendSimple("-- $text\n", CompositeText.Kind.COMMENT, error)
    }

    /**
     * Order matters: block start handling comes first, then any pending newline, then the space.
     * Empty text skips all three, so every pending flag survives to the next real text, but it
     * still reaches the builder.
     */
    fun appendSimple(text: CharSequence, kind: CompositeText.Kind = CompositeText.Kind.PLAIN_TEXT, error: String? = null) {
      if (text.isNotEmpty()) {
        if (blockStart) onStart()
        if (onNewLine) {
          builder.ensureEoln()
          onNewLine = false
        }
        if (noSpace) noSpace = false
        else space()

      }
      builder.appendSimple(text, kind, error)
    }

    /**
     * An empty builder counts as ending in a newline. After a newline the indent is written, and
     * no space follows because the last character is whitespace. After "CREATE", one space is
     * added before "TABLE".
     */
    fun space() {
      val last = builder.text.lastOrNull() ?: '\n'
      if (last == '\n') builder.appendIndent()
      if (last.isWhitespace()) return
      builder.appendSimple(" ")
    }

    /**
     * Separator handling runs before the optional line break, so the separator ends up on the
     * previous line.
     */
    private fun onStart() {
      blockStart = false
      separator?.let {
        if (!builder.endsWithIgnoreSpace(it.toString())) builder.addSuffixToTheLastLine(it)
      }
      if (startWithNewLine) builder.ensureEoln()
    }

    fun newLine() {
      onNewLine = true
    }

    fun noNewLine() {
      onNewLine = false
    }

    fun blankLine() {
      builder.ensureBlankLine()
    }

    /**
     * Uses the message both as the comment text and as the error.
     */
    fun error(msg: String) {
      comment(msg, msg)
    }

    /**
     * If the block wrote nothing, the builder length is unchanged, so the earlier onNewLine value
     * is restored and the requested line break does not carry over to later text.
     */
    fun indenting(block: () -> Unit) {
      val prev = onNewLine
      val length = builder.length
      newLine()
      indent()
      block()
      unindent()
      if (length == builder.length) {
        onNewLine = prev
      }
    }

    fun indent() {
      builder.indent()
    }
    fun unindent() {
      builder.unindent()
    }

    fun orError(text: String?, err: String): () -> Unit = orError(text) { err }

    fun orError(text: String?, err: () -> String = { "missing name" }): () -> Unit =
      ScriptingContextNewCodingAdapterOrErrorClosure(this, text, err)

    /**
     * A null element gives a null quoted name.
     */
    fun scr(element: BasicElement?): () -> Unit {
      val quotedName = element?.let { quote(it, it.realName)}
      return ScriptingContextNewCodingAdapterNameInlinedOrErrorClosure(this, quotedName)
    }

    fun scr(text: String?, plain: Boolean): () -> Unit {
      val quotedName = quote(text, plain)
      return ScriptingContextNewCodingAdapterNameInlinedOrErrorClosure2(this, quotedName)
    }

    fun name(element: BasicElement): () -> Unit = scr(element)

    fun name(quotedName: String?): () -> Unit = ScriptingContextNewCodingAdapterNameInlinedOrErrorClosure3(this, quotedName)

    /**
     * A null fragment writes an error comment instead of source text.
     */
    fun source(src: CompositeText.Fragment?) {
      if (src != null) appendSimple(src.text, src.kind, src.error) else error("missing source code")
    }

    /**
     * plain is true only for a BasicNamedElement whose name is scripted and not quoted; a null
     * name yields null without calling the naming service.
     */
    fun quote(e: BasicElement, name: String? = e.realName) =
      name?.let {
        naming.nameToScript(name, e is BasicNamedElement && e.isNameScripted && !e.isNameQuoted)
      }

    fun quote(text: String?, plain: Boolean) = text?.let {
      naming.nameToScript(text, plain)
    }
  }
}
