package com.intellij.database.dialects.base.generator

import com.intellij.database.Dbms
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptGenerator
import com.intellij.database.script.generator.ScriptingResult
import com.intellij.database.script.generator.ScriptingTask
import com.intellij.openapi.project.Project

/**
 * Generates a DBMS's scripts with the generator of the task's category and the DBMS's helper.
 */
abstract class AbstractScriptGenerator(override val dbms: Dbms) : ScriptGenerator {
  abstract val generatorHelper: ScriptGeneratorHelper

  override fun makeScript(project: Project, task: ScriptingTask): ScriptingResult {
    val context = ScriptingContext(project, task, generatorHelper)
    val generator = createGenerator(context)
    // The steps must run in this order, because each works on what the previous one left and
    // produce writes last.
    generator.prepareScenario()
    generator.resolve()
    generator.transform()
    generator.produce()
    // A result set on the context during the steps is used instead of the one built here.
    return context.result ?: createResult(context)
  }

  /**
   * The key under which an element's scripting capabilities are kept: its kind.
   */
  open fun createCapsKey(element: BasicElement): Any = element.kind

  /**
   * This when has no else branch, so a new category fails to compile until it gets a generator
   * here.
   */
  protected open fun createGenerator(context: ScriptingContext): AbstractCodeGenerator = when (context.task.category) {
    ScriptCategory.CREATE_DEFINITION, ScriptCategory.CREATE_COMPLETE -> BaseCreateGenerator(context)
    ScriptCategory.ALTER -> BaseAlterGenerator(context)
    ScriptCategory.DROP -> BaseDropGenerator(context)
    ScriptCategory.TRUNCATE -> BaseTruncateGenerator(context)
    ScriptCategory.RECOMPILE -> BaseRecompileGenerator(context)
    ScriptCategory.EXECUTE -> generatorHelper.createExecuteGenerator(context)
  }

  /**
   * The generator of a DBMS that has only a helper registered.
   */
  class ByHelper(override val generatorHelper: ScriptGeneratorHelper) : AbstractScriptGenerator(generatorHelper.dbms)
}
