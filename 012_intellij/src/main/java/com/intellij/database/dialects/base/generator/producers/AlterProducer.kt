package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.AbstractCodeGeneratorSinkProducerProduceClosure
import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.OperationType
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScenarioOperations
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.SimpleProducer
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.matches
import com.intellij.database.dialects.base.generator.processOperations
import com.intellij.database.dialects.base.generator.requires
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ElementDeletion
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.util.Version
import com.intellij.database.script.generator.ScriptingCapabilities
import com.intellij.database.script.generator.ScriptingOption
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingOptions

/**
 * Writes what turns an element of the source model (element) into its counterpart of the target model (to). Each
 * kind of change is a flag; a change the DBMS cannot make in place makes the producer drop and create the element.
 */
open class AlterProducer<out T : BasicElement?>(context: ScriptingContext, val elements: ElementAlteration<out T>) :
  ElementProducer<T>(context, BaseAlterGenerator.ALTER, elements.sourceElement) {
  /**
   * An alteration must have a target; a null targetElement fails here, at construction.
   */
  val to: T & Any = elements.targetElement!!

  /**
   * The flags are computed once, in the constructor, so later changes to the models are not seen.
   */
  val isAnyRename: Flag = Flag(checkRenameImpl(element, to))
  /**
   * Uses !=, so both comments null counts as no change, and null against a text counts as a
   * change.
   */
  val isAlterComment: Flag = Flag(element?.comment != to?.comment)

  /**
   * Set only by registerDropCreate; produce then writes a drop and a create instead of the
   * alteration.
   */
  private var myRecreate = false

  /**
   * Folds the change flags, in the order their changes are written.
   */
  open fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(acc(f, isAnyRename), isAlterComment)

  /**
   * True when no flag is set; register then returns null and nothing is written.
   */
  fun isEmpty(): Boolean = !foldFlags(false) { v, f -> v || f.v }

  /**
   * Whether the DBMS can make every change that is set in place.
   */
  open fun canProduce(): Boolean = foldFlags(true) { v, f ->
    v && (!f.v || when (f) {
      // A rename the DBMS cannot write on this version makes the whole element be dropped and
      // created.
      isAnyRename -> canRename()[task.version]
      // A comment change never forces a drop and create; when unsupported,
      // produceAlterCommentIfSupported writes nothing.
      isAlterComment -> true
      else -> canAlterAnything()[task.version]
    })
  }

  open fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
  open fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = if (context.helper.supportsComments) SUPPORTED else UNSUPPORTED
  open fun canAlterOrder(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * The server versions on either side of which the script differs.
   */
  open fun edgeVersions(): List<Version> = emptyList()

  /**
   * Whether the changes other than a rename and the comment can be made in place.
   */
  open fun canAlterAnything(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * Registers the change: none when nothing changes, a drop and a create when the changes cannot be made in place.
   */
  open fun register(generator: BaseAlterGenerator, root: Operation): Operation? = when {
    isEmpty() -> null
    // Checked after isEmpty, so an unchanged element is never dropped and created.
    !canProduce() -> registerDropCreate(generator, root)
    else -> registerThis(generator, root)
  }

  /**
   * Registers this producer's operation: it makes the element modified (and, renamed, makes the old name free and the
   * new one exist) once what the target depends on exists.
   */
  fun registerThis(generator: BaseAlterGenerator, root: Operation): Operation {
    val op = Operation(this)
    op.parent = root
    // Keyed by the source element; registering the same element again replaces its operation.
    generator.prepared[element!!] = op
    ScenarioOperations.provides(op, ScenarioOperations.invoke(EffectType.Modified, element))
    if (isAnyRename.v) {
      // A rename frees the old name and takes the new one, so operations needing either wait on
      // this one.
      ScenarioOperations.provides(op, ScenarioOperations.invoke(EffectType.Unexistent, element))
      ScenarioOperations.provides(op, ScenarioOperations.invoke(EffectType.Existent, to))
      // the changes of its children are written with its old name, so they come first
      for (child in element.children) {
        // Children with no entry in bySource, or only created, add no requirement.
        when (context.bySource[child]) {
          is ElementAlteration<*> -> op.requires(matches(EffectType.Modified, child))
          is ElementDeletion<*> -> op.requires(matches(EffectType.Unexistent, child))
          else -> {}
        }
      }
    }
    for (predecessor in to.predecessors) {
      // Skips the target itself so the operation never requires its own result.
      if (predecessor !== to) op.requires(matches(EffectType.Existent, predecessor))
    }
    return op
  }

  /**
   * Registers the element's replacement: this operation writes the drop of the element and the creation of its
   * counterpart.
   */
  fun registerDropCreate(generator: BaseAlterGenerator, root: Operation): Operation {
    // Set before registerThis so that produce, run later, writes the drop and the create.
    myRecreate = true
    val op = registerThis(generator, root)
    // The create makes the counterpart exist even without a rename, so that effect is added here.
    ScenarioOperations.provides(op, ScenarioOperations.invoke(EffectType.Existent, to!!))
    return op
  }

  /**
   * Registers the changes of the element's children under the operation (those the filter takes).
   */
  fun registerChildren(generator: BaseAlterGenerator, op: Operation, filter: (BasicElement) -> Boolean = { true }) {
    for (child in element!!.children) {
      if (filter(child)) context.bySource[child]?.let { generator.prepareElement(it, op) }
    }
    for (child in to!!.children) {
      // Only target children with no source, that is new ones; the others came through the first
      // loop.
      if (filter(child)) context.byTarget[child]?.let { if (it.sourceElement == null) generator.prepareElement(it, op) }
    }
  }

  override fun produce() {
    // Nested operations are written after either path, so they see the element in its new state.
    if (myRecreate) produceDropCreate()
    else context.helper.produceAlter(this)
    produceNested(nestedOperations)
  }

  /**
   * Writes each change whose flag is set; subclasses add theirs after these.
   */
  open fun produceAlter() {
    if (isAnyRename.v) produceRenameIfSupported()
    if (isAlterComment.v) produceAlterCommentIfSupported()
  }

  fun produceRenameIfSupported() {
    // An unsupported rename writes an error into the script instead of throwing.
    if (canRename()[task.version]) produceRename()
    else newCoding { error("rename of ${element!!.kind.code()} ${fqFromName()} is not supported") }
  }

  open fun produceRename() {
    newCoding { error("don't know how to rename ${fqFromName()}") }
  }

  open fun produceAlterCommentIfSupported() {
    // When comments cannot be altered on this version, nothing at all is written.
    if (canAlterComment()[task.version]) produceAlterComment()
  }

  /**
   * Sets the comment the way the element's create producer sets it.
   */
  open fun produceAlterComment() {
    // The first argument tells the create producer whether the old element had a comment, e.g. to
    // clear it.
    context.helper.createProducer(context, to!!).produceComment(element!!.comment != null, to.comment)
  }

  /**
   * Drops the element and creates its counterpart (with what it holds).
   */
  fun produceDropCreate() {
    // The drop comes first so the name is free when the counterpart is created.
    produceDrop()
    produceCreate(to!!)
  }

  /**
   * Writes the creation of an element of the target model (with what it holds).
   */
  fun produceCreate(e: BasicElement) {
    val creator = BaseCreateGenerator(context)
    // A holder whose producer writes nothing, only to collect the operations of the create.
    val holder = Operation(SimpleProducer(RECREATE) {})
    creator.prepareElement(e, holder)
    processOperations(context, holder.nestedOperations, AbstractCodeGeneratorSinkProducerProduceClosure)
  }

  /**
   * The producer of the drop of an element of the source model.
   */
  fun dropProducer(e: BasicElement): DropProducer<*> = context.helper.createDropProducer(context, e)

  /**
   * Writes the drop of the element.
   */
  protected fun produceDrop() {
    context.helper.createDropProducer(context, element!!).produce()
  }

  /**
   * Writes the counterpart's create statement in its "create or replace" form (with its comment when asked).
   */
  fun produceCreateOrReplace(withComment: Boolean) {
    val saved = context.options
    // Only CREATE_OR_REPLACE is forced to true; every other option is read from the saved options.
    context.options = object : ScriptingOptions {
      @Suppress("UNCHECKED_CAST")
      override fun <V> get(option: ScriptingOption<V>): V = if (option === ScriptingOptionStatic.CREATE_OR_REPLACE) true as V else saved[option]
    }
    try {
      val producer = context.helper.createProducer(context, to!!)
      producer.produceCreate()
      if (withComment) producer.produceCommentIfSupported()
    }
    finally {
      // Restored even when the create throws, so later producers see the caller's options.
      context.options = saved
    }
  }

  fun fromName(): String = element!!.name
  fun toName(): String = to!!.name
  /**
   * When quote returns null, the raw name is used as is.
   */
  fun fromNameScr(): String = quote(element!!, element.name) ?: element.name
  fun toNameScr(): String = quote(to!!, to.name) ?: to.name
  fun fqFromName(): String = currentScopeName(element!!)
  fun fqToName(): String = currentScopeName(to!!)

  companion object {
    private val RECREATE = OperationType("recreate")
  }
}
