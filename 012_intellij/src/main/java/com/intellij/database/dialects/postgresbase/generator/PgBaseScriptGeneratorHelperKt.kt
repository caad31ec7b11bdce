/*
 * Small extension helpers shared by PostgreSQL-family producers. They cover a dbms-dependent "if
 * exists" for drops, rename and comment statements built with newCoding, and the direction keyword
 * for a routine argument.
 */
package com.intellij.database.dialects.postgresbase.generator

import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.postgresbase.model.PgBaseArgument
import com.intellij.database.model.DasArgument
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.script.generator.getDbms

/**
 * Yields null instead of the ifExists() fragment when the task's dbms is not Postgres.
 */
fun DropProducer<*>.pgIfExists() = if (isPg()) ifExists() else null

fun DropProducer<*>.isPg() = getDbms(task).isPostgres()

fun AlterProducer<*>.alterRename(type: String) {
  newCoding {
    +"alter" + type + fqFromName() + "rename to" + name(toNameScr())
  }
}

fun AlterProducer<out BasicElement?>.commentOnInner(type: String, parent: String? = null) {
  newCoding {
    +"comment on" + type + name(toNameScr()) + "on" + parent
    +name(element.parent?.let { currentScopeName(it) }) + "is" + commentStr(to.comment)
  }
}

fun CreateProducer<out BasicElement?>.commentInner(type: String, comment: String?, ptype: String?) {
  newCoding {
    +"comment on" + type + name(nameScr())
    +"on" + ptype + name(element?.parent?.let { currentScopeName(it) }) + "is" + commentStr(comment)
  }
}

/**
 * Only INOUT and OUT map to a keyword; every other direction gives null.
 */
fun PgBaseArgument.getDirStr() = when (argumentDirection) {
  DasArgument.Direction.INOUT -> "inout"
  DasArgument.Direction.OUT -> "out"
  else -> null
}
