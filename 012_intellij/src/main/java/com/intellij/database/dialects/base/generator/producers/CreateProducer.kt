package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.ScenarioOperations
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.matches
import com.intellij.database.dialects.base.generator.renamed
import com.intellij.database.dialects.base.generator.Effect
import com.intellij.database.dialects.base.generator.requires
import com.intellij.database.model.basic.BasicArgument
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * Writes what creates an element: its statement (or its part of its parent's statement), its comment, then what it
 * holds that is written in statements of its own.
 */
open class CreateProducer<T : BasicElement?>(context: ScriptingContext, element: T) :
  ElementProducer<T>(context, BaseCreateGenerator.CREATE, element) {
  /**
   * A temporary name to create the element under; null creates it under its own name.
   */
  private var myTmpName: String? = null

  /**
   * Creates the element under another name (the target of a copy that is renamed afterwards).
   */
  fun setTmpName(name: String?) {
    myTmpName = name
  }

  /**
   * The name the element is created with.
   */
  fun name(): String? = myTmpName ?: element?.name

  /**
   * A temporary name is scripted as a name; otherwise the element is quoted; null when there is
   * neither.
   */
  open fun nameScr(force: Boolean = false): String? = myTmpName?.let { context.naming.nameToScript(it, true) } ?: element?.let { quote(it) }

  /**
   * The element must not be null; a temporary name takes the place of its own in the qualified
   * name.
   */
  fun fqName(): String = currentScopeName(element!!, myTmpName?.let { context.naming.nameToScript(it, true) })

  /**
   * The words naming the element's kind in its create statement.
   */
  open val objectType: String get() = elementKindNameForCreate(element) ?: element!!.kind.code()

  /**
   * A DBMS overrides this where the statement's words differ from the kind's code; null falls back
   * to the code.
   */
  open fun elementKindNameForCreate(element: T): String? = element?.kind?.code()

  open fun canCreate(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * Whether the element can be created by a statement of its own (not only inside its parent's).
   */
  open fun canCreateAlone(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * Whether a column can be added at its position rather than at the end.
   */
  open fun canCreateOrdered(): ScriptingCapabilities.VersionedCapability<Boolean> = ScriptingCapabilities.VersionedCapability { false }

  /**
   * Depends on the helper alone, for every server version.
   */
  open fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = if (context.helper.supportsComments) SUPPORTED else UNSUPPORTED

  /**
   * Registers the creation: it makes the element exist (under its temporary name, when it has one), once its parent and
   * what it depends on exist (and an element of the same path is gone); then what the element holds is registered
   * under it.
   */
  open fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val op = Operation(this)
    op.parent = root
    // Kept by element, so the element's operation can be found again.
    generator.prepared[element!!] = op
    // The path under the temporary name when there is one, so the effects name what this statement
    // makes.
    val path = renamed(element, element, myTmpName)
    ScenarioOperations.provides(op, Effect(EffectType.Existent, path))
    // Nothing of that path may exist first.
    op.requires(matches(EffectType.Unexistent, path))
    // The root always exists, so only a real parent is waited for.
    element.parent?.let { if (it !is BasicRoot) op.requires(matches(EffectType.Existent, it)) }
    for (predecessor in element.predecessors) {
      // An element listed among its own predecessors is skipped, so it never waits for itself.
      if (predecessor !== element) op.requires(matches(EffectType.Existent, predecessor))
    }
    // an argument is written in its routine's signature
    if (element is BasicArgument) op.provided = true
    // Children are registered after the element's own requirements, with its operation as their
    // parent.
    registerChildren(generator, op)
    return op
  }

  open fun registerChildren(generator: BaseCreateGenerator, op: Operation) {
    // Each child is prepared under this operation.
    element!!.children.forEach { generator.prepareElement(it, op) }
  }

  override fun produce() {
    // written now, wherever it is written from (a table's footer may write its columns itself)
    operation?.produced = true
    context.helper.produceCreate(this)
    // Nested statements follow only a statement of its own; inside a parent's statement the parent
    // writes what comes after it.
    if (context.locus == ScriptLocus.OUTSIDE) produceAfter()
  }

  /**
   * Writes, after the element's statement, the statements of what it holds.
   */
  protected open fun produceAfter() {
    produceNested(nestedOperations)
  }

  open fun produceCreate() {
    // A DBMS's producer overrides this; the base writes an error naming the kind and the element.
    newCoding { error("unknown how to create ${element?.kind?.code()} ${element?.let { currentScopeName(it) }}") }
  }

  fun produceCommentIfSupported() {
    // No comment, no statement.
    val comment = element?.comment ?: return
    // Checked against the task's server version.
    if (canComment()[task.version]) produceComment(false, comment)
  }

  /**
   * Writes the statement that sets the comment; [exists] tells that the element had one already.
   */
  open fun produceComment(exists: Boolean, comment: String?) {
    // The same kind words as in the create statement.
    commentStatement(objectType, comment)
  }
}
