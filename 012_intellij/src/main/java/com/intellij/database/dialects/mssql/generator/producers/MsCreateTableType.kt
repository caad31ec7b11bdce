/*
 * Generates the SQL Server statement that creates a table type, with its columns, keys and checks
 * listed inside parentheses. register first sets up the type's own operation, then prepares each
 * column, key and check with that operation as parent. produceCreate later walks the nested
 * operations and writes one element per line, separated by commas.
 */
package com.intellij.database.dialects.mssql.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.mssql.generator.msAlterComment
import com.intellij.database.dialects.mssql.model.MsTableType
import com.intellij.database.script.generator.ScriptLocus

/**
 * [MsTableType] createTableType producer.
 */
class MsCreateTableType(context: ScriptingContext, element: MsTableType) : CreateProducer<MsTableType>(context, element) {

  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val operation =  super.register(generator, root)

    // Columns, keys and checks are each prepared under this type's operation, so their output can
    // be written inside the type's parentheses.
    element.columns.forEach { generator.prepareElement(it, operation) }
    element.keys.forEach { generator.prepareElement(it, operation) }
    element.checks.forEach { generator.prepareElement(it, operation) }
    return operation
  }

  override fun produceCreate() {
    val name = fqName()

    newCoding {
      + "create type" + name + "as table"

      withNewLines {
        + "("

        indenting {
          coding(ScriptLocus.IN_TABLE) {
            if (element.columns.isEmpty()) {
              error("-- the table type ${element.name} has no columns")
            }
            for (operation in nestedOperations) {
              operation.producer.produce()
              // Each element's output gets a comma on its own last line, so two columns give "a
              // int," and "b int,".
              noNewLine()
              this - ","
              newLine()
            }
          }
        }

        // The comma after the final element is removed, leaving "b int" just before the closing
        // parenthesis.
        builder.removeSuffixFromTheLastLine(',')
        + ")"
      }
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = msAlterComment(exists, comment)
}
