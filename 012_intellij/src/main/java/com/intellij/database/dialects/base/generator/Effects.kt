package com.intellij.database.dialects.base.generator

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.util.BasicPaths
import com.intellij.database.util.ObjectPath

/**
 * What an operation makes true of an object: it exists, it is gone, it has its new definition, or it was run.
 */
enum class EffectType {
  Existent,
  Unexistent,
  Modified,
  NoData
}

/**
 * An effect an operation has on the object at the path.
 */
data class Effect(val type: EffectType, val target: ObjectPath)

/**
 * An effect an operation needs before it: on the object at the path itself, or on every object below it.
 */
data class RequiredEffect(val type: EffectType, val target: ObjectPath, val match: EffectMatch = EffectMatch.EXACT) {
  enum class EffectMatch {
    EXACT,
    CHILDREN
  }
}

object ScenarioOperations {
  /**
   * The element of the operation's producer, if it is an element producer.
   */
  fun element(op: Operation): BasicElement? = op.element

  /**
   * The effect of the type on the element's own path.
   */
  fun invoke(type: EffectType, element: BasicElement): Effect = Effect(type, BasicPaths.of(element))

  /**
   * The effect on every object below the element.
   */
  fun children(type: EffectType, element: BasicElement): RequiredEffect =
    RequiredEffect(type, BasicPaths.of(element), RequiredEffect.EffectMatch.CHILDREN)

  fun requires(operation: Operation, effect: RequiredEffect) {
    operation.requires.add(effect)
  }

  fun provides(operation: Operation, effect: Effect) {
    operation.effects.add(effect)
  }

  /**
   * The paths of the effects that meet the requirement, among those in the trie for one below the target.
   */
  fun expand(effect: RequiredEffect, trie: ObjectPathTrie): Iterable<ObjectPath> = when (effect.match) {
    RequiredEffect.EffectMatch.EXACT -> listOf(effect.target)
    // Only paths the trie holds below the target count. With nothing below, the requirement
    // expands to no paths at all.
    RequiredEffect.EffectMatch.CHILDREN -> trie.below(effect.target)
  }
}

fun matches(type: EffectType, element: BasicElement): RequiredEffect = RequiredEffect(type, BasicPaths.of(element))

fun matches(type: EffectType, path: ObjectPath): RequiredEffect = RequiredEffect(type, path)

/**
 * This has its own JVM name, as it compiles to the same static signature as matches(EffectType,
 * BasicElement).
 */
@JvmName("matchesOf")
fun EffectType.matches(element: BasicElement): RequiredEffect = matches(this, element)

fun Operation.requires(effect: RequiredEffect) = ScenarioOperations.requires(this, effect)

/**
 * The path of the target element under another name (the name it has for a while during the script).
 */
fun renamed(element: BasicElement, to: BasicElement, name: String?): ObjectPath {
  val path = BasicPaths.of(to)
  // Without a new name, the target's own path is kept.
  if (name == null) return path
  val parent = path.parent
  // The new name replaces the last step under the same parent, with the kind of element, not of
  // to. Example: to at s/t with name "t_tmp" gives s/t_tmp.
  return if (parent == null) ObjectPath.create(name, element.kind) else parent.append(name, element.kind)
}
