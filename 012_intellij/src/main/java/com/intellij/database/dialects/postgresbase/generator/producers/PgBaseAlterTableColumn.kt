/*
 * Generates PostgreSQL-style ALTER TABLE statements for a changed table column. Each override
 * writes one statement for one kind of change: rename, default, nullability, comment or data type.
 */
package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.postgresbase.model.PgBaseTableColumn
import com.intellij.database.model.ElementAlteration

open class PgBaseAlterTableColumn<T : PgBaseTableColumn>(context: ScriptingContext, elements: ElementAlteration<out T>)
  : AlterTableColumn<T>(context, elements) {
  override fun produceRename() =
    newCoding {
      alterTable() + "rename column" + name(fromNameScr()) + "to" + name(toNameScr())
    }

  override fun produceAlterDefault() {
    val def = to.defaultExpression
    newCoding {
      alterColumn()
      // A null default expression on the target column drops the existing default rather than
      // setting one.
      if (def != null) +"set default" + def else +"drop default"
    }
  }

  override fun produceAlterNullable() {
    newCoding {
      // The statement becomes "set not null" when the target column is not null, and "drop not
      // null" otherwise.
      alterColumn() + (if (to.isNotNull) "set" else "drop") + "not null"
    }
  }

  override fun produceAlterComment() {
    commentStatement("column")
  }

  override fun produceAlterType() =
    newCoding {
      // A using clause casts the column, under its new name, to the new type. For example, column
      // price changed to numeric ends with "using price::numeric".
      alterColumn() + "type" + script(to.dataType) + "using" + name(toNameScr()) - "::" - script(to.dataType)
    }
}
