package com.intellij.database.script.generator

import com.intellij.database.Dbms
import com.intellij.openapi.project.Project

/**
 * Generates the scripts of one DBMS.
 */
interface ScriptGenerator {
  val dbms: Dbms

  fun makeScript(project: Project, task: ScriptingTask): ScriptingResult
}
