/*
 * Renews each sequence row in the schema, with its state number, owner and parameters, and then
 * sorts the family; any cleanup is done by the caller.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModSchema

internal class PgGPlumIntrospectorBasePgGPlumBaseSchemaRetrieverRetrieveSequencesClosure(private val sqs: List<PgGPlumBaseIntroQueries.OneSequence>) : (PgGPlumBaseModSchema) -> Unit {
  override fun invoke(schema: PgGPlumBaseModSchema) {
    for (sq in sqs) {
      val sequence = schema.sequences.renew(sq.sequence_id, sq.sequence_name)
      sequence.stateNumber = sq.sequence_state_number
      sequence.owner = sq.ownerName
      // Rows without a minimum value keep the parameters the sequence already had.
      assignSequenceParams(sequence, sq)
    }
    schema.sequences.sort()
  }
}
