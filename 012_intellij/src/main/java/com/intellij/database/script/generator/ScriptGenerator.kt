package com.intellij.database.script.generator

import com.intellij.database.Dbms
import com.intellij.openapi.project.Project

/**
 * Generates the scripts of one DBMS.
 */
interface ScriptGenerator {
  /**
   * ScriptGenerators looks generators up by this DBMS.
   */
  val dbms: Dbms

  /**
   * Everything the script depends on comes from the task: category, elements or correspondence,
   * version, options and consumer.
   */
  fun makeScript(project: Project, task: ScriptingTask): ScriptingResult

  /**
   * What the generator does for the element (none of the generators versions its definitions yet).
   */
  fun capabilities(element: com.intellij.database.model.basic.BasicElement): ScriptingCapabilities.ElementCapabilities =
    object : ScriptingCapabilities.ElementCapabilities {}

  /**
   * The source text of the element written anew after its model changed (a rename), or null to keep it as it is;
   * none of the generators rewrites sources yet.
   */
  fun reviseSource(project: Project, element: com.intellij.database.model.basic.BasicModSourceAware): com.intellij.database.script.CompositeText? = null
}
