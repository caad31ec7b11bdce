/*
 * Decides whether a routine's definition must be regenerated, and if so emits that change after
 * the base producer's own alterations. The flag is set once: the source text changed, or the
 * signature changed. Signature changes are found by walking both argument lists pairwise, with any
 * return or result argument set aside and compared last. The flag is folded into the inherited
 * flags, and registration also registers the routine's children.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicArgument
import com.intellij.database.model.basic.BasicRoutine

open class AlterRoutine<out C : BasicRoutine>(context: ScriptingContext, elements: ElementAlteration<out C>) : AlterProducer<C>(context, elements) {
  /**
   * This is computed while the object is being constructed, so an override of checkAlterDefinition
   * runs before a subclass's own properties are initialized, and the value is never recomputed.
   */
  val isAlterDefinition: Flag = Flag(checkAlterDefinition())

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T {
    return acc(super.foldFlags(f, acc), isAlterDefinition)
  }

  /**
   * Children are registered only when the base registration returns an operation; a null result
   * skips them.
   */
  override fun register(generator: BaseAlterGenerator, root: Operation) = super.register(generator, root)?.apply {
    registerChildren(generator, this)
  }

  override fun produceAlter() {
    super.produceAlter()
    if (isAlterDefinition.v) produceAlterDefinition()
  }

  protected open fun produceAlterDefinition() {
    newCoding(AlterRoutineProduceAlterDefinitionClosure)
  }

  protected open fun checkAlterDefinition(): Boolean {
    return checkAlterBody() || checkAlterSignature()
  }

  protected open fun checkAlterBody(): Boolean {
    return !equalOrMissing(element.sourceText, to.sourceText)
  }

  protected open fun checkAlterSignature(): Boolean {
    if (!isAlteringArgs()) return false

    val args1 = element.arguments
    val args2 = to.arguments

    if (args1.size() != args2.size()) return true

    // Both lists are walked in step. A return or result argument at the current position is stored
    // in r1 or r2, and that iterator moves past it. Example: source [RETURN int, x int] and target
    // [x int, RETURN int] pair x with x and then pair the two returns, so moving only the return
    // argument is not a change.
    val it1 = args1.iterator()
    val it2 = args2.iterator()

    var r1: BasicArgument? = null
    var a1: BasicArgument?

    var r2: BasicArgument? = null
    var a2: BasicArgument?

    while (true) {
      a1 = it1.nextOrNull()
      a2 = it2.nextOrNull()

      if (a1?.argumentDirection?.isReturnOrResult() == true) {
        r1 = a1

        a1 = it1.nextOrNull()
      }

      if (a2?.argumentDirection?.isReturnOrResult() == true) {
        r2 = a2

        a2 = it2.nextOrNull()
      }

      if (a1 == null && a2 == null) break
      if (a1 == null || a2 == null) return true
      if (checkAlterArgument(a1, a2)) return true
    }

    // return arguments are compared after all regular ones
    return when {
      // This is false when neither side has a return argument, and true when only one side has
      // one.
      r1 == null || r2 == null -> r1 !== r2
      else -> checkAlterArgument(r1, r2)
    }
  }

  /**
   * Uses the same traversal as checkAlterSignature, but each pair is judged by the supplied check
   * instead of checkAlterArgument.
   */
  protected inline fun checkChangesInArguments(check: (BasicArgument, BasicArgument) -> Boolean): Boolean {
    if (!isAlteringArgs()) return false

    val args1 = element.arguments
    val args2 = to.arguments

    if (args1.size() != args2.size()) return true

    val it1 = args1.iterator()
    val it2 = args2.iterator()

    var r1: BasicArgument? = null
    var a1: BasicArgument?

    var r2: BasicArgument? = null
    var a2: BasicArgument?

    while (true) {
      a1 = it1.nextOrNull()
      a2 = it2.nextOrNull()

      if (a1?.argumentDirection?.isReturnOrResult() == true) {
        r1 = a1

        a1 = it1.nextOrNull()
      }

      if (a2?.argumentDirection?.isReturnOrResult() == true) {
        r2 = a2

        a2 = it2.nextOrNull()
      }

      if (a1 == null && a2 == null) break
      if (a1 == null || a2 == null) return true
      if (check(a1, a2)) return true
    }

    // return arguments are compared after all regular ones
    return when {
      r1 == null || r2 == null -> r1 !== r2
      else -> check(r1, r2)
    }
  }


  protected fun isAlteringArgs(): Boolean {
    val args1 = element.arguments
    val args2 = to.arguments

    // If the target has no arguments but the source does, the arguments count as altered only when
    // some source argument is a key of context.bySource. The next block is the mirror case using
    // byTarget.
    if (args2.size() == 0 && args1.size() != 0) {
      if (!args1.any { context.bySource.containsKey(it) }) return false
    }

    if (args1.size() == 0 && args2.size() != 0) {
      if (!args2.any { context.byTarget.containsKey(it) }) return false
    }

    return true
  }

  /**
   * A rename, a data type difference or a default expression difference each makes the pair count
   * as changed.
   */
  protected open fun checkAlterArgument(a1: BasicArgument?, a2: BasicArgument?): Boolean {
    if (checkRenameImpl(a1, a2)) return true
    if (!areEqual(a1?.dataType, a2?.dataType)) return true
    if (a1?.defaultExpression != a2?.defaultExpression) return true

    return false
  }
}
