@file:JvmName("GeneratorFun")

package com.intellij.database.dialects.base.generator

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

@JvmField
val SUPPORTED: ScriptingCapabilities.VersionedCapability<Boolean> = ScriptingCapabilities.VersionedCapability { true }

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

val String.sqlString: String get() = getSqlString(this)

/**
 * Whether the element's name is written: not for a name the database made up, unless the options ask for those.
 */
fun useName(element: BasicElement, context: ScriptingContext): Boolean =
  element is BasicNamedElement && (!element.isNameSurrogate || context.options[ScriptingOptionStatic.CONSIDER_SURROGATE_NAMES])

fun commentStatement(producer: CreateProducer<*>, type: String, comment: String?) = producer.commentStatement(type, comment)

/**
 * The first create statement of the file.
 */
fun getCreateStmt(file: SqlFile): SqlCreateStatement? = PsiTreeUtil.getChildOfType(file, SqlCreateStatement::class.java)

fun ElementProducer<*>.sqlPsiFacade(): SqlPsiFacade = SqlPsiFacade.getInstance(context.project)
