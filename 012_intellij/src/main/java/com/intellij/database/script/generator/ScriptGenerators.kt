package com.intellij.database.script.generator

import com.intellij.database.Dbms
import com.intellij.database.DbmsExtension
import com.intellij.database.dialects.base.generator.AbstractScriptGenerator
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.model.basic.BasicModel
import com.intellij.openapi.project.Project

/**
 * The script generators registered per DBMS on {@code com.intellij.database.scriptGenerator}; a DBMS that registers
 * only its helper (on {@code com.intellij.database.scriptGeneratorHelper}) gets the generator built on it.
 */
object ScriptGenerators {
  @JvmField
  val EP: DbmsExtension<ScriptGenerator> = DbmsExtension("com.intellij.database.scriptGenerator")
  @JvmField
  val HELPER_EP: DbmsExtension<ScriptGeneratorHelper> = DbmsExtension("com.intellij.database.scriptGeneratorHelper")

  /**
   * A registered generator wins over one built from a helper. With neither, this throws
   * IllegalArgumentException and never returns null.
   */
  fun forDbms(dbms: Dbms): ScriptGenerator =
    EP.forDbms(dbms)
    ?: HELPER_EP.forDbms(dbms)?.let { AbstractScriptGenerator.ByHelper(it) }
    ?: throw IllegalArgumentException("No script generator is registered for ${dbms.displayName}")

  @JvmStatic
  fun byModel(model: BasicModel): ScriptGenerator = forDbms(model.dbms)

  /**
   * An alter task uses its target model's DBMS. A task of neither known kind is looked up as
   * Dbms.UNKNOWN, which throws unless something is registered for it.
   */
  fun makeScript(project: Project, task: ScriptingTask): ScriptingResult = forDbms(getDbms(task)).makeScript(project, task)
}
