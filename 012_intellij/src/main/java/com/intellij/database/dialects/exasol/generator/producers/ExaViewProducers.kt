package com.intellij.database.dialects.exasol.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterRoutine
import com.intellij.database.dialects.base.generator.producers.AlterView
import com.intellij.database.dialects.base.generator.producers.AlterViewColumn
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.base.generator.producers.CreateView
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.DropRoutine
import com.intellij.database.dialects.base.generator.producers.DropView
import com.intellij.database.dialects.base.generator.producers.ifExists
import com.intellij.database.dialects.exasol.generator.simpleRename
import com.intellij.database.dialects.exasol.model.ExaRoutine
import com.intellij.database.dialects.exasol.model.ExaScript
import com.intellij.database.dialects.exasol.model.ExaView
import com.intellij.database.dialects.exasol.model.ExaViewColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.properties.ExaScriptType

class ExaCreateView(context: ScriptingContext, element: ExaView) : CreateView<ExaView>(context, element)

/**
 * "rename view a to b"; a changed query is written by "create or replace".
 */
class ExaAlterView(context: ScriptingContext, elements: ElementAlteration<out ExaView>) : AlterView<ExaView>(context, elements) {
  override fun produceRename() = simpleRename("view")

  /**
   * A changed query rewrites the whole view instead of altering it in place.
   */
  override fun produceAlterQuery() = produceCreateOrReplace(false)
}

class ExaDropView(context: ScriptingContext, element: ExaView) : DropView<ExaView>(context, element)

/**
 * The columns of a view come with its query.
 */
class ExaCreateViewColumn(context: ScriptingContext, element: ExaViewColumn) : CreateLikeColumn<ExaViewColumn>(context, element)

/**
 * Renaming a view column is refused, since the view's query names its columns.
 */
class ExaAlterViewColumn(context: ScriptingContext, elements: ElementAlteration<out ExaViewColumn>) : AlterViewColumn<ExaViewColumn>(context, elements) {
  override fun canRename() = UNSUPPORTED
}

class ExaCreateRoutine(context: ScriptingContext, element: ExaRoutine) : CreateRoutine<ExaRoutine>(context, element)

/**
 * "rename function a to b"; a changed body is written by "create or replace".
 */
class ExaAlterRoutine(context: ScriptingContext, elements: ElementAlteration<out ExaRoutine>) : AlterRoutine<ExaRoutine>(context, elements) {
  /**
   * Functions can be renamed by "rename function".
   */
  override fun canRename() = com.intellij.database.dialects.base.generator.SUPPORTED

  override fun produceRename() = simpleRename("function")

  /**
   * A changed body replaces the whole function.
   */
  override fun produceAlterDefinition() = produceCreateOrReplace(false)
}

class ExaDropRoutine(context: ScriptingContext, element: ExaRoutine) : DropRoutine<ExaRoutine>(context, element)

/**
 * A script (Lua scripting program, UDF or adapter script) is created from its stored source.
 */
class ExaCreateScript(context: ScriptingContext, element: ExaScript) : CreateRoutine<ExaScript>(context, element)

/**
 * Scripts follow the routine pattern: "rename script" for a new name, and "create or replace" for
 * changed source.
 */
class ExaAlterScript(context: ScriptingContext, elements: ElementAlteration<out ExaScript>) : AlterRoutine<ExaScript>(context, elements) {
  override fun canRename() = com.intellij.database.dialects.base.generator.SUPPORTED

  override fun produceRename() = simpleRename("script")

  override fun produceAlterDefinition() = produceCreateOrReplace(false)
}

/**
 * "drop [adapter] script [if exists] s".
 */
class ExaDropScript(context: ScriptingContext, element: ExaScript) : DropProducer<ExaScript>(context, element) {
  /**
   * Adapter scripts must be dropped with "adapter script". Scripting programs and UDFs use plain
   * "script". ifExists() sits between the kind and the name.
   */
  override fun produceDrop() = newCoding {
    +"drop" + (if (element.scriptType == ExaScriptType.ADAPTER) "adapter script" else "script") + ifExists() + fqName()
  }
}
