package com.intellij.database.dialects.derby.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.derby.generator.producers.*
import com.intellij.database.dialects.derby.model.*
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement

/**
 * Derby's scripts: names in upper case unless quoted, no comments, "rename" statements, drops that must say restrict.
 */
object DerbyScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.DERBY) {
  /**
   * Turned off because Derby scripts carry no comment statements, as the class doc says.
   */
  override val supportsComments: Boolean = false

  /**
   * Only columns, routines, synonyms and roles get Derby-specific create producers. Every other
   * kind goes to the base helper.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is DerbyTableColumn -> DerbyCreateTableColumn(context, element)
    is DerbyRoutine -> DerbyCreateRoutine(context, element)
    is DerbySynonym -> DerbyCreateSynonym(context, element)
    is DerbyRole -> DerbyCreateRole(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * Sequences, types, synonyms and roles are dropped through DerbyDropRestricted with their object
   * keyword. Synonyms and roles also pass false as the fourth argument.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is DerbySchema -> DerbyDropSchema(context, element)
    is DerbySequence -> DerbyDropRestricted(context, element, "sequence")
    is DerbyDefType -> DerbyDropRestricted(context, element, "type")
    is DerbySynonym -> DerbyDropRestricted(context, element, "synonym", false)
    is DerbyRole -> DerbyDropRestricted(context, element, "role", false)
    else -> super.createDropProducer(context, element)
  }

  /**
   * Dispatch is on the alteration's source element. cast narrows the alteration to the matched
   * kind before it reaches the producer.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is DerbyTable -> DerbyAlterTable(context, elements.cast(element))
      is DerbyTableColumn -> DerbyAlterTableColumn(context, elements.cast(element))
      is DerbyIndex -> DerbyAlterIndex(context, elements.cast(element))
      is DerbySequence -> DerbyAlterSequence(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }
}
