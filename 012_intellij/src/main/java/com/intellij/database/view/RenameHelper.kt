/*
 * Renames model elements and has every element that depends on the renamed one fix its reference.
 * The reverse dependency index is built once, at construction, from each element's predecessors.
 */
package com.intellij.database.view

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.openapi.project.Project
import com.intellij.util.containers.MultiMap

class RenameHelper(private val project: Project, private val model: BasicModModel) {
  private val scriptingService = ScriptGenerators.byModel(model as BasicModel)
  private val revDeps = MultiMap.createSet<BasicElement, BasicElement>()

  init {
    model.traverser(true).forEach { e ->
      e.predecessors.forEach { if (it != null) revDeps.putValue(it, e) }
    }
  }

  fun rename(e: BasicModNamedElement, newName: String) {
    if (e.name == newName) return
    val sa = e as? BasicModSourceAware
    val src = sa?.sourceText
    // References are fixed before the name is set, so dependents still see the element under its
    // former name.
    if (sa == null || src == null) {
      fixReferences(e, newName)
      e.name = newName
    }
    else {
      model.writeSources {
        // Source text is cleared during the rename and then restored, after which the script
        // generator may return a revised text that replaces it.
        sa.sourceText = null
        fixReferences(e, newName)
        e.setName(newName)
        sa.sourceText = src
        scriptingService.reviseSource(project, sa)?.let { sa.sourceText = it }
      }
    }
  }

  private fun fixReferences(e: BasicElement, old: String) {
    revDeps[e].forEach { f ->
      (f as? BasicModElement)?.fixReference(e, old)
    }
  }
}
