/*
 * Builds the Redshift create external schema statement for an RsExternalSchema, along with its
 * comment and owner statements. produceCreate writes the schema name, then a from clause on new
 * lines holding the database, the optional region and uri with port, and the IAM role.
 */
package com.intellij.database.dialects.redshift.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.redshift.model.RsExternalSchema

class RsCreateExternalSchema(context: ScriptingContext, element: RsExternalSchema) :
  CreateProducer<RsExternalSchema>(context, element), PgBaseOwnerAwareProducer {
  override val objectType: String get() = "schema"

  override fun produceCreate() =
    newCoding {
      +"create external schema" + nameScr()
      withNewLines(true) {
        +"from"
        // schema kind 2 is sourced from a Hive metastore
        if (element.schemaKind == 2) this + "hive metastore"
        +"database" + RsCreateExternalSchemaProduceCreateSpecialInlinedOrErrorClosure1x1(this, element.databaseName?.sqlString)
        // Region and uri are each written only when non-null, indented under the from clause. Port
        // is emitted only inside the uri branch, so a port set without a uri is left out.
        indenting {
          element.region?.let {
            +"region" + it.sqlString
          }
          element.uri?.let {
            +"uri" + it.sqlString
            element.port?.let { p -> this + "port" + p }
          }
        }
        +"iam_role" + RsCreateExternalSchemaProduceCreateSpecialInlinedOrErrorClosure1x2(this, element.iamRole?.sqlString)
      }
    }

  /**
   * The exists flag is ignored; the comment always targets the object type schema.
   */
  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("schema", comment)

  override fun produceOwner() = super<PgBaseOwnerAwareProducer>.produceOwner()
}
