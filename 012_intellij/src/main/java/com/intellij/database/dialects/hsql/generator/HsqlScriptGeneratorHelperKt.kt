@file:JvmName("HsqlScriptGeneratorHelperKt")

package com.intellij.database.dialects.hsql.generator

import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.util.Version

/**
 * Server version from which constraint renames are available; the non-null assertion requires
 * Version.of to parse these fixed numbers.
 */
val CONSTRAINT_RENAME_VER: Version = Version.of(2, 3, 4)!!

/**
 * Generates `alter <type> <name> rename to ...`.
 */
fun AlterProducer<*>.alterRename(type: String) = newCoding {
  +"alter" + type + fqFromName() + "rename to" + name(toNameScr())
}
