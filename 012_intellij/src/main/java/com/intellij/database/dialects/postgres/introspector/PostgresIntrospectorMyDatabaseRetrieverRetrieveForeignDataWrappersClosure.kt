/*
 * Updates the database's foreign data wrappers from queried rows, setting state number, handler
 * and validator with their schemas, options and owner on the element renew returns for each row's
 * id and name.
 */
package com.intellij.database.dialects.postgres.introspector

import com.intellij.database.dialects.postgres.model.PgModDatabase

internal class PostgresIntrospectorMyDatabaseRetrieverRetrieveForeignDataWrappersClosure(
  private val fdwList: List<PgIntroQueries.OneForeignDataWrapper>
) : (PgModDatabase) -> Unit {

  override fun invoke(it: PgModDatabase) {
    it.foreignDataWrappers.apply {
      // apply returns the collection itself, so the sort runs once after every row has been
      // applied.
      fdwList.forEach { fdw ->
        renew(fdw.id, fdw.name).also {
          it.stateNumber = fdw.state_number
          it.handler = fdw.handler
          it.handlerSchema = fdw.handler_schema
          it.validator = fdw.validator
          it.validatorSchema = fdw.validator_schema
          it.options = fdw.options.toList()
          it.owner = fdw.ownerName
        }
      }
    }.sort()
  }
}
