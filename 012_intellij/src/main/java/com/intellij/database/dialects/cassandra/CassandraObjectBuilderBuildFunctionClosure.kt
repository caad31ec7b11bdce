package com.intellij.database.dialects.cassandra

import com.intellij.database.dialects.cassandra.model.CassModFunction

/**
 * Clears a function's source text before its clauses are read: only an AS clause gives it one.
 */
class CassandraObjectBuilderBuildFunctionClosure(private val obj: CassModFunction) : Runnable {
  override fun run() {
    // A function without an AS clause ends with null, not an earlier text.
    obj.sourceText = null
  }
}
