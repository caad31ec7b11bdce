package com.intellij.database.dialects.mssql.generator

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure63
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import org.intellij.lang.annotations.Language

fun AlterProducer<*>.spRename(type: String?) {
  newCoding {
    +"exec sp_rename" + getSqlString(fqFromName()) - "," + ScriptingContextNewCodingAdapterClosure63(this, toNameScr())

    // The object type is optional here; with null the statement ends after the new name.
    if(type != null)  -"," + getSqlString(type)
  }
}

fun <T: BasicElement> AlterProducer<T>.msAlterComment() {
  newCoding {
    val type = getObjectType(element)

    if(type == null) {
      error("comment on ${element.kind} not supported")
      return@newCoding
    }

    +"exec" + (
      when {
        // No old comment means the property doesn't exist yet, so it is added rather than updated.
        element.comment == null -> {
          "sp_addextendedproperty"
        }
        to.comment == null -> {
          "sp_dropextendedproperty"
        }
        else -> {
          "sp_updateextendedproperty"
        }
      }
    ) + "'MS_Description'"
    // Drop takes no value, so the comment literal is appended only when a new comment exists.
    to.comment?.let {
      -"," + getSqlString(it)
    }

    appendExtenderPropertyPath(element, toName())
  }
}

fun CreateProducer<*>.msAlterComment(exists:Boolean, comment:String?) {
  newCoding {
    val type = getObjectType(element)

    // Kinds without an extended-property type can't carry a comment; an error is reported and no
    // statement is written.
    if(type == null) {
      error("comment on ${element.kind} not supported")
      return@newCoding
    }

    +"exec" + (
      when {
        !exists -> {
          "sp_addextendedproperty"
        }
        comment == null -> {
          "sp_dropextendedproperty"
        }
        else -> {
          "sp_updateextendedproperty"
        }
      }
    ) + "'MS_Description'"
    if(comment != null) {
      -"," + getSqlString(comment)
    }

    appendExtenderPropertyPath(element, this@msAlterComment.name())
  }
}

fun ElementProducer<*>.appendExtenderPropertyPath(e:BasicElement, alias:String?) {
  @Language("SQL") val tp = getObjectType(e) ?: return
  sqlClause {
    // Recurses to the root first, so the path reads outermost level to innermost, e.g. schema,
    // then table, then column.
    e.parent?.let { appendExtenderPropertyPath(it, it.name) }
    -"," + getSqlString(tp) - "," + (alias?.let{getSqlString(alias)})
  }
}

fun getObjectType(obj: BasicElement) : String? {
  return when(obj.kind) {
    ObjectKind.SCHEMA -> "SCHEMA"
    ObjectKind.TABLE -> "TABLE"
    ObjectKind.SYNONYM -> "SYNONYM"
    // Routines not typed as DasRoutine have no known kind and are treated as unsupported.
    ObjectKind.ROUTINE -> when {
      obj !is DasRoutine -> null
      else -> if(obj.routineKind == DasRoutine.Kind.FUNCTION) "FUNCTION" else "PROCEDURE"
    }
    ObjectKind.VIEW -> "VIEW"
    ObjectKind.TABLE_TYPE,
    ObjectKind.ALIAS_TYPE -> "TYPE"
    ObjectKind.COLUMN -> "COLUMN"
    ObjectKind.INDEX -> "INDEX"
    ObjectKind.TRIGGER -> "TRIGGER"
    ObjectKind.ARGUMENT -> "PARAMETER"
    // All key, check and default kinds share the CONSTRAINT level type.
    ObjectKind.FOREIGN_KEY,
    ObjectKind.KEY,
    ObjectKind.CHECK,
    ObjectKind.DEFAULT -> "CONSTRAINT"
    ObjectKind.NONE -> null
    else -> null
  }
}
