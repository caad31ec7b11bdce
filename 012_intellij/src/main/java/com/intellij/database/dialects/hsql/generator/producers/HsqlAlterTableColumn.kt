/*
 * Produces HSQL statements that alter a single table column toward its target state `to`. Each
 * change gets its own newCoding block. Most blocks start from the alterColumn prefix, while rename
 * starts from alterFromColumn and uses the target name from toNameScr.
 */
package com.intellij.database.dialects.hsql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.commentStatement
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.hsql.model.HsqlTableColumn
import com.intellij.database.model.ElementAlteration

class HsqlAlterTableColumn(
  context: ScriptingContext,
  elements: ElementAlteration<out HsqlTableColumn>
) : AlterTableColumn<HsqlTableColumn>(context, elements) {

  override fun produceRename() = newCoding {
    alterFromColumn() + "rename to" + name(toNameScr())
  }

  override fun produceAlterType() = newCoding {
    alterColumn() + "set data type" + to.dataType.script()
  }

  override fun produceAlterNullable() = newCoding {
    alterColumn() + "set" + (if (to.isNotNull) "not null" else "null")
  }

  override fun produceAlterDefault() = newCoding {
    alterColumn()
    // A null target default emits `drop default`, and any other value emits `set default` with
    // that expression.
    if (to.defaultExpression == null) +"drop default"
    else +"set default" + to.defaultExpression
  }

  override fun produceAlterAutoInc() = newCoding {
    // An auto-increment target emits `identity`, and otherwise `drop generated` is emitted.
    alterColumn() + if (to.isAutoInc) "identity" else "drop generated"
  }

  override fun produceAlterComment() = commentStatement("column")
}
