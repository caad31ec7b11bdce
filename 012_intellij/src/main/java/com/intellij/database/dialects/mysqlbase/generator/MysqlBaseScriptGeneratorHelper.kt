package com.intellij.database.dialects.mysqlbase.generator

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.mysqlbase.generator.producers.getServerVersion
import com.intellij.database.dialects.mysqlbase.generator.producers.isMaria
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseCollation
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoot
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.util.Version

/**
 * Builds a standalone rename statement from the old qualified name to the new name, rather than
 * folding the rename into an alter clause.
 */
fun AlterProducer<out BasicLikeTable>.renameTable() {
  newCoding {
    +"rename table" + fqFromName() + "to" + name(toNameScr())
  }
}

/**
 * Returns null when the name is null, when the model or its root is absent, or when the root is
 * not a MysqlBaseRoot.
 */
fun findCollation(model: BasicModel?, name: String?): MysqlBaseCollation? = name?.let { (model?.root as? MysqlBaseRoot)?.collations?.get(name) }
/**
 * Gives the charset only when the named collation is marked as that charset's default; an unknown
 * or non-default collation yields null.
 */
fun defaultCollationForCharset(model: BasicModel?, name: String?): String? = findCollation(model, name)?.let { if (it.defaultForCharset == true) it.charset else null }

/**
 * Adds the or-replace clause only for MariaDB at the given server version or later (10.1.3 by
 * default); otherwise returns null and emits nothing.
 */
fun CreateProducer<*>.mariaOrReplace(ver: Version = Version.of(10, 1, 3)): String? =
  if (context.isMaria && context.serverVersion >= ver) this.orReplace() else null
fun CreateProducer<*>.mariaIfNotExists(ver: Version = Version.of(10, 1, 3)): String? =
  if (context.isMaria && context.serverVersion >= ver) this.ifNotExists() else null

/**
 * Quotes the user and host parts separately and rejoins them with '@', so the separator itself
 * stays unquoted.
 */
fun ElementProducer<*>.quoteDefiner(def: String): String = def.split('@').joinToString("@") { context.naming.nameToScript(it, false) }
/**
 * The ignore-definer option takes precedence over a present definer, and either case yields null
 * so no clause is written.
 */
fun ElementProducer<*>.definer(def: String?) = when {
  options.get(ScriptingOptionStatic.IGNORE_DEFINER) -> null
  def != null -> "definer = ${quoteDefiner(def)}"
  else -> null
}
/**
 * True only when definers are not ignored, the target definer is known, and it differs from the
 * source.
 */
fun ElementProducer<*>.checkAlterDefiner(from: String?, to: String?) = !options.get(ScriptingOptionStatic.IGNORE_DEFINER) && to != null && from != to
