package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.model.DasArgument
import com.intellij.database.util.Version

/**
 * The first MySQL version whose indices take comments.
 */
val INDEX_COMMENT_VER: Version = Version.of(5, 5, 3)

/**
 * Compares the Dbms the helper reports, so MariaDB-only branches can be chosen without looking at
 * the version.
 */
val ScriptingContext.isMaria: Boolean get() = helper.dbms == Dbms.MARIADB

/**
 * The version of the server the script is for: the task's, else the model's.
 */
val ScriptingContext.serverVersion: Version
  get() = task.version.takeIf { it != Version.ZERO } ?: model.root.serverVersion ?: Version.ZERO

/**
 * A null engine gives null, so the caller can leave the clause out; "InnoDB" gives "engine
 * InnoDB".
 */
fun makeEngineSpec(engine: String?): String? = engine?.let { "engine $it" }

/**
 * A null collation gives no clause; "utf8mb4_bin" gives "collate utf8mb4_bin".
 */
fun makeTableCollationSpec(collation: String?): String? = collation?.let { "collate $it" }

/**
 * The type a function returns.
 */
fun ElementProducer<*>.argDataType(argument: DasArgument?): String = argument?.let { script(it.dataType) } ?: "???"
