@file:JvmName("GeneratorFun")

package com.intellij.database.dialects.base.generator

import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.script.generator.ScriptingCapabilities
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.util.Version
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlFile
import com.intellij.sql.psi.SqlPsiFacade

/**
 * Holds for every server version.
 */
@JvmField
val SUPPORTED: ScriptingCapabilities.VersionedCapability<Boolean> = ScriptingCapabilities.VersionedCapability { true }

/**
 * Holds for no server version.
 */
@JvmField
val UNSUPPORTED: ScriptingCapabilities.VersionedCapability<Boolean> = ScriptingCapabilities.VersionedCapability { false }

/**
 * Supported on servers of the version and later.
 */
fun supportedSince(version: Version): ScriptingCapabilities.VersionedCapability<Boolean> =
  ScriptingCapabilities.VersionedCapability { it.isOrGreater(version) }

/**
 * The size and scale of a type.
 */
data class SizeAndScale(val size: Int, val scale: Int = 0)

/**
 * The text as an SQL string literal.
 */
fun getSqlString(s: String): String = "'" + s.replace("'", "''") + "'"

/**
 * This has its own JVM name, as the extension compiles to the same signature as
 * getSqlString(String).
 */
@JvmName("getSqlStringOf")
fun String.getSqlString(): String = getSqlString(this)

val String.sqlString: String
  /**
   * The getter would otherwise compile to getSqlString(String) as well.
   */
  @JvmName("sqlStringOf") get() = getSqlString(this)

/**
 * Whether the element's name is written: not for a name the database made up, unless the options ask for those.
 */
fun useName(element: BasicElement, context: ScriptingContext): Boolean =
  element is BasicNamedElement && (!element.isNameSurrogate || context.options[ScriptingOptionStatic.CONSIDER_SURROGATE_NAMES])

fun commentStatement(producer: CreateProducer<*>, type: String, comment: String?) = producer.commentStatement(type, comment)

/**
 * "comment on <type> <new name> is <new comment>".
 */
@JvmName("commentStatementOfAlteration")
fun commentStatement(producer: AlterProducer<*>, type: String) {
  producer.newCoding {
    +"comment on" + type + producer.fqToName() + "is" + producer.commentStr(producer.to?.comment)
  }
}

fun AlterProducer<*>.commentStatement(type: String) = commentStatement(this, type)

/**
 * The first create statement of the file.
 */
fun getCreateStmt(file: SqlFile): SqlCreateStatement? = PsiTreeUtil.getChildOfType(file, SqlCreateStatement::class.java)

/**
 * This has its own JVM name, as the extension compiles to the same signature as
 * getCreateStmt(SqlFile).
 */
@JvmName("getCreateStmtOf")
fun SqlFile.getCreateStmt(): SqlCreateStatement? = getCreateStmt(this)

fun ElementProducer<*>.sqlPsiFacade(): SqlPsiFacade = SqlPsiFacade.getInstance(context.project)
