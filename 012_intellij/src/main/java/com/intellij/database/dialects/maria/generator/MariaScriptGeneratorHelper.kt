/*
 * Chooses the producer that emits create, drop or alter statements for a model element. MariaCheck
 * elements go to MariaDB check producers, and all other elements go to the MySQL-family base
 * helper. Each method tests only the element's type and falls through to super when it is not a
 * check.
 */
package com.intellij.database.dialects.maria.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.maria.generator.producers.MariaAlterCheck
import com.intellij.database.dialects.maria.generator.producers.MariaCreateCheck
import com.intellij.database.dialects.maria.generator.producers.MariaDropCheck
import com.intellij.database.dialects.maria.model.MariaCheck
import com.intellij.database.dialects.mysqlbase.generator.MysqlBaseScriptGeneratorHelper
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement

open class MariaScriptGeneratorHelper : MysqlBaseScriptGeneratorHelper(Dbms.MARIADB) {
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> {
    if (element is MariaCheck) {
      return MariaCreateCheck(context, element)
    }
    return super.createProducer(context, element)
  }

  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> {
    if (element is MariaCheck) {
      return MariaDropCheck(context, element)
    }
    return super.createDropProducer(context, element)
  }

  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> {
    // For an alteration, the type test uses the source element. If that is null or not a
    // MariaCheck, the chain yields null and the base helper handles it. The return inside the
    // lambda exits the whole method.
    elements.sourceElement?.takeIf { it is MariaCheck }?.also {
      return MariaAlterCheck(context, elements.cast(it as MariaCheck))
    }
    return super.createAlterProducer(context, elements)
  }
}
