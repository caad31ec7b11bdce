/*
 * Builds the SQL that creates a foreign key, choosing between an inline column constraint, a
 * table-level constraint or a standalone alter table statement depending on the scripting locus.
 * Registration runs the parent registration first and then prepares the key's underlying index
 * under the returned operation. All three forms write the references clause after the key columns,
 * then cascade rules and deferrability on new lines. Subclasses can change index pulling, bare
 * primary-key references and cascade keywords through open hooks.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure7
import com.intellij.database.model.ModelFun
import com.intellij.database.model.basic.BasicForeignKey
import com.intellij.database.model.basic.BasicIndexedForeignKey
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.script.generator.AutoNeverAlways
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.text.nullize

public open class CreateForeignKey<T : BasicForeignKey>(context: ScriptingContext, element: T) : CreateColumniation<T>(context, element) {
  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val operation = super.register(generator, root)
    // Runs after super.register because the index is attached to the operation that registration
    // returns.
    pullUnderlyingIndex(generator, operation)
    return operation
  }

  protected open fun pullUnderlyingIndex(generator: BaseCreateGenerator, op: Operation) {
    // Only indexed foreign keys carry an underlying index; other keys, or a null index, skip
    // preparation.
    val index = (element as? BasicIndexedForeignKey)?.underlyingIndex
    if (index != null) {
      generator.prepareElement(index, op)
    }
  }

  override fun produceCreate() {
    newCoding {
      when (context.locus) {
        ScriptLocus.IN_COLUMN -> {
          // Inside a column definition the key column is implied, so no foreign key column list is
          // written.
          addInnerConstraintNameAndIndent(element)
          appendForeignKeyReference(this)

          withNewLines(true) {
            generateCascadeRules(element)
            generateDeferrability(element)
          }
        }
        ScriptLocus.IN_TABLE -> {
          addInnerConstraintNameAndIndent(element)

          this.unaryPlus("foreign key (")
          appendColumns()
          this.unaryMinus(")")

          appendForeignKeyReference(this)

          withNewLines(true) {
            generateCascadeRules(element)
            generateDeferrability(element)
          }
        }
        else -> {
          // Prefers the scoped name of the resolved table and falls back to the stored table name.
          val tableName = element.likeTable?.currentScopeName() ?: element.tableName?.scr
          +"alter table" + ScriptingContextNewCodingAdapterClosure7(this, tableName)

          indenting {
            +"add"
            // Without useName the constraint stays anonymous and the column list follows add
            // directly.
            if (element.useName) {
              this + "constraint" + quote(element) + EOLN
              indent()
            }
            this.unaryPlus("foreign key (")
            appendColumns()
            this.unaryMinus(")")

            appendForeignKeyReference(this)

            withNewLines(true) {
              generateCascadeRules(element)
              generateDeferrability(element)
            }
          }
        }
      }
    }
  }

  private fun appendForeignKeyReference(list: ScriptingContext.NewCodingAdapter) {
    val qualifyTargetTable: Boolean = this.qualifyTargetTable()
    // referenced columns may be omitted when the key points to the primary key
    val omitReferencedColumns: Boolean = ModelFun.getRefToPrimaryKey(element) && this.allowReferenceOnPrimaryKeyWithoutColumns()
    list.unaryPlus("references")
    if (qualifyTargetTable) {
      val refTableName = element.refTable?.name ?: element.refTableName
      // The schema prefix is written only when a referenced table name is known, so an unnamed
      // target is never written with a dangling dot.
      if (StringUtil.isNotEmpty(refTableName)) {
        // An explicit referenced schema wins; otherwise the key's own schema is used, on the
        // assumption that the target shares it.
        if (element.refSchemaName != null) {
          list.scriptResolved(element.refSchema, element.refSchemaName)
        }
        else {
          list.scriptResolved(element.schema, null)
        }
        list.unaryMinus(".")
        // Suppresses the separator so schema and table join as s.t rather than s. t.
        list.noSpace()
      }
    }
    list.scriptResolved(element.refTable, element.refTableName)
    // When columns are omitted the output ends as references t instead of references t (id).
    if (!omitReferencedColumns) {
      list.unaryPlus("(")
      this.appendRefColumns()
      list.unaryMinus(")")
    }
  }

  // the schema prefix is written when it differs from the current schema or is forced by the options
  private fun qualifyTargetTable(): Boolean {
    // Example: referenced schema sales, current schema public, option AUTO gives true; the same
    // schema under AUTO gives false; NEVER always gives false, and ALWAYS gives true whenever a
    // schema name exists.
    val refSchemaName = element.refSchemaName ?: element.schema?.name
    val schemaName = refSchemaName?.nullize()
    val considerSchemaName = this.options.get<AutoNeverAlways>(ScriptingOptionStatic.CONSIDER_SCHEMA_NAME)
    val case2 = schemaName != null && considerSchemaName != AutoNeverAlways.NEVER &&
                (schemaName != context.currentSchemaName || considerSchemaName == AutoNeverAlways.ALWAYS)
    return case2
  }

  protected fun appendRefColumns() {
    sqlClause {
      // Columns may be null when the referenced table is not resolved.
      val columns = element.refTable?.columns
      -CreateForeignKeyAppendRefColumnsSpecialInlinedJoinedClosure1x1(this, element.refColNames, ", ", this, columns)
    }
  }

  private fun generateCascadeRules(fk: BasicForeignKey) {
    // Each phrase appears only when its rule maps to a keyword, so a key with only onDelete set
    // yields just the on delete phrase.
    sqlClause {
      indenting {
        +{
          +makeCascadeRuleKeyword(fk.onUpdate)?.let { "on update $it" } + makeCascadeRuleKeyword(fk.onDelete)?.let { "on delete $it" }
        }
      }
    }
  }

  /**
   * Dialects that require the referenced column list even for primary keys override this to return
   * false.
   */
  protected open fun allowReferenceOnPrimaryKeyWithoutColumns(): Boolean {
    return true
  }

  protected open fun makeCascadeRuleKeyword(rule: CascadeRule?): String? {
    if (rule != null) {
      // Only cascade, set_default and set_null produce a keyword; any other rule, or null, writes
      // no phrase.
      when (rule) {
        CascadeRule.cascade,
        CascadeRule.set_default,
        CascadeRule.set_null -> return rule.keyWord
        else -> {}
      }
    }
    return null
  }
}
