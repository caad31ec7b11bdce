package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropIndex
import com.intellij.database.dialects.cassandra.model.CassIndex

/**
 * "drop index [if exists] keyspace.index".
 */
class CassDropIndex(context: ScriptingContext, element: CassIndex) : DropIndex<CassIndex>(context, element)
