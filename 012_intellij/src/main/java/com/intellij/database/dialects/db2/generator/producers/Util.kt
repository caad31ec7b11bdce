/*
 * Builds the leading keywords of DB2 drop and create statements for elements that may belong to a
 * module, plus small predicates on type attributes and roles. An element whose parent is a module
 * is changed through alter module on that module. Other elements get plain drop or create, and
 * create gains the or-replace text only for the kinds supportsReplace accepts.
 */
package com.intellij.database.dialects.db2.generator.producers

import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.orReplace
import com.intellij.database.dialects.db2.model.Db2DefType
import com.intellij.database.dialects.db2.model.Db2DefTypeAttribute
import com.intellij.database.dialects.db2.model.Db2LikeModuleElement
import com.intellij.database.dialects.db2.model.Db2Module
import com.intellij.database.dialects.db2.model.Db2ModuleElement
import com.intellij.database.dialects.db2.model.Db2Role
import com.intellij.database.dialects.db2.model.Db2Variable
import com.intellij.database.model.properties.Db2DataTypeSubKind

/**
 * A module name is found only for a Db2ModuleElement whose parent is a Db2Module: a member of
 * module M gives "alter module M drop", and anything else gives just "drop".
 */
val DropProducer<out Db2LikeModuleElement>.dropStatementPrefix: String
  get() {
    val moduleName = when (val producerElement = element) {
      is Db2ModuleElement -> (producerElement.parent as? Db2Module)?.name
      else -> null
    }

    return buildString {
      if (moduleName != null) {
        append("alter module ${context.naming.nameToScript(moduleName, false)} ")
      }
      append("drop")
    }
  }

val CreateProducer<out Db2LikeModuleElement>.createStatementPrefix: String
  get() {
    val createOrReplace = when {
      orReplace() != null && supportsReplace(element) -> {
        buildString {
          append("create ")
          append(orReplace())
        }
      }

      else -> "create"
    }

    // For a module member the or-replace text is discarded. A published member gives "alter module
    // M publish" and any other member gives "alter module M add". A member without a module parent
    // falls back to the create prefix.
    when (val producerElement = element) {
      is Db2ModuleElement -> {
        val module = producerElement.parent as? Db2Module ?: return createOrReplace
        val addOrPublish = if (producerElement.isPublished) "publish" else "add"
        return "alter module ${context.naming.nameToScript(module.name, false)} $addOrPublish"
      }
      else -> return createOrReplace
    }
  }

/**
 * Variables and defined types of cursor, array, associative array or row subkind are accepted;
 * structured and all other kinds are not.
 */
private fun supportsReplace(element: Db2LikeModuleElement): Boolean = when {
  element is Db2Variable -> true
  element is Db2DefType &&
  (element.subKind == Db2DataTypeSubKind.CURSOR
   || element.subKind == Db2DataTypeSubKind.ARRAY
   || element.subKind == Db2DataTypeSubKind.ASSOCIATIVE_ARRAY
   || element.subKind == Db2DataTypeSubKind.ROW) -> true
  else -> false
}

val Db2DefTypeAttribute.isStructuredTypeMember: Boolean
  get() = likeDefType?.subKind == Db2DataTypeSubKind.STRUCTURED

/**
 * The prefix test ignores case, so a role named sysAdm also counts as system.
 */
val Db2Role.isSystem: Boolean
  get() = name.startsWith("SYS", ignoreCase = true)
