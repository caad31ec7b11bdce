/*
 * Generates Derby column alterations, each inside its own newCoding block. Renames use "rename
 * column", while type, nullability and default changes start from alterColumn() and add one
 * clause. Type changes are emitted only when both types are VARCHAR and the length does not
 * shrink; any other case reports an error instead. Comment changes are declared unsupported.
 */
package com.intellij.database.dialects.derby.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure31
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.derby.model.DerbyTableColumn
import com.intellij.database.model.DataType
import com.intellij.database.model.ElementAlteration
import com.intellij.database.script.generator.ScriptingCapabilities

class DerbyAlterTableColumn(context: ScriptingContext,
                            elements: ElementAlteration<out DerbyTableColumn>) : AlterTableColumn<DerbyTableColumn>(context, elements) {

  override fun produceRename() {
    newCoding {
      +"rename column" + fqFromName() + "to" + ScriptingContextNewCodingAdapterClosure31(this, toNameScr())
    }
  }

  override fun produceAlterType() {
    newCoding {
      if (!element.dataType.isVarchar() || !to.dataType.isVarchar()) {
        error("Derby allows only VARCHAR type to be altered")
      }
      else if (to.dataType.length < element.dataType.length) {
        error("Derby allows only increasing VARCHAR length")
      }
      else {
        alterColumn() + "set data type" + script(to.dataType)
      }
    }
  }

  /**
   * Compares the type name ignoring case, so VARCHAR and varchar both match.
   */
  private fun DataType.isVarchar(): Boolean = typeName.equals("varchar", ignoreCase = true)

  override fun produceAlterNullable() {
    newCoding {
      alterColumn() + if (to.isNotNull) "not null" else "null"
    }
  }

  override fun produceAlterDefault() {
    newCoding {
      alterColumn()
      // A null default expression becomes drop default; any other value is written after set
      // default.
      if (to.defaultExpression == null) {
        +"drop default"
      }
      else {
        +"set default" + to.defaultExpression
      }
    }
  }

  override fun canAlterComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED
}
