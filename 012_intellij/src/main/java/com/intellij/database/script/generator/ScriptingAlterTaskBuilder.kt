package com.intellij.database.script.generator

import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ElementCreation
import com.intellij.database.model.ElementDeletion
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.util.Version

/**
 * Builds the task that turns the source model into the target one. Elements are paired from the roots down: the
 * pairs given with [correspond] (a renamed element), then children of paired elements of the same kind and identity.
 * A source element left unpaired is dropped, a target element left unpaired is created (with what it holds).
 */
class ScriptingAlterTaskBuilder(val sourceModel: BasicModel, val targetModel: BasicModel) {
  /**
   * Kept in insertion order. Giving one source twice keeps only its last target.
   */
  private val myGiven = LinkedHashMap<BasicElement, BasicElement>()
  var currentDatabase: BasicDatabase? = null
  var currentSchema: BasicSchema? = null
  var version: Version = Version.ZERO
  var options: ScriptingOptions = ScriptingOptions.DEFAULT
  var consumer: ScriptConsumer<*>? = null

  /**
   * A given pair only counts if the source is reached under a paired parent and the target is a
   * child of that parent's partner with the same kind. Otherwise the source is dropped.
   */
  fun correspond(source: BasicElement, target: BasicElement): ScriptingAlterTaskBuilder = apply { myGiven[source] = target }

  fun build(): ScriptingAlterTask {
    val deltas = ArrayList<ElementDelta<*>>()
    // The roots are always paired, so the first delta is always the roots' alteration.
    pair(sourceModel.root, targetModel.root, deltas)
    return ScriptingAlterTask(sourceModel, targetModel, deltas, currentDatabase, currentSchema, version, options, consumer)
  }

  private fun pair(source: BasicElement, target: BasicElement, deltas: MutableList<ElementDelta<*>>) {
    deltas.add(ElementAlteration(source, target))
    // Targets named in given pairs are kept out of identity matching, so only their given source
    // can claim them.
    val givenTargets = myGiven.values.toSet()
    // A kind present on only one side yields only deletions or only creations.
    for (kind in source.familyKinds union target.familyKinds) {
      val targets = target.familyOf(kind)?.toMutableList() ?: mutableListOf()
      for (s in source.familyOf(kind) ?: emptyList()) {
        // A given pair takes precedence. Otherwise the first unclaimed target with an equal
        // identity is used.
        val t = myGiven[s] ?: targets.firstOrNull { it !in givenTargets && it.identity() == s.identity() }
        // Removing the target from the list stops it pairing twice. A given target of another kind
        // or parent fails here, and the source is deleted instead.
        if (t != null && t.kind == s.kind && targets.remove(t)) pair(s, t, deltas)
        else deltas.add(ElementDeletion(s))
      }
      // Whatever no source claimed is created, after the deletions and alterations of the same
      // kind.
      for (t in targets) deltas.add(ElementCreation(t))
    }
  }
}
