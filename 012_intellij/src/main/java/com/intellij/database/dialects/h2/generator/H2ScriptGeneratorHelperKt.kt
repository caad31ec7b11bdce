/*
 * Extension helpers for alter producers that emit rename statements. One renames a constraint
 * through its table; the other renames an object of a given type.
 */
@file:JvmName("H2ScriptGeneratorHelperKt")

package com.intellij.database.dialects.h2.generator

import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.ifExists
import com.intellij.database.dialects.h2.model.H2Constraint

fun AlterProducer<out H2Constraint>.renameConstraint() {
  newCoding {
    alterTable(element.likeTable, null) + "rename constraint" + name(fromNameScr()) + "to" + name(toNameScr())
  }
}

/**
 * The type string is placed right after alter, ahead of the optional if-exists part and the fully
 * qualified old name.
 */
fun AlterProducer<*>.alterRename(type: String) {
  newCoding {
    +"alter" + type + ifExists() + fqFromName() + "rename to" + name(toNameScr())
  }
}
