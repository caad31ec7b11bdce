package com.intellij.database.dialects.generic.introspector

import com.intellij.database.Dbms
import org.jetbrains.dekaf.core.Layouts.listOf
import org.jetbrains.dekaf.core.Layouts.structOf
import org.jetbrains.dekaf.sql.Scriptum
import org.jetbrains.dekaf.sql.SqlQuery

/**
 * What a DBMS's own catalog tells beyond its driver's metadata (sequences, triggers, sources, keys' indices), by name from the
 * script of the DBMS's class (`H2IntroQueries.sql`, ...); each query takes the schema as `:schema_name`.
 */
open class GenericIntroQueries(scriptum: Scriptum) {
  /**
   * The fields are named after the columns of RetrieveSequences. Each limit stays null when the
   * catalog gives none.
   */
  class OneSequence {
    @JvmField var sequence_name: String? = null
    @JvmField var start_value: Long? = null
    @JvmField var min_value: Long? = null
    @JvmField var max_value: Long? = null
    @JvmField var inc_value: Long? = null
    @JvmField var is_cycled: Boolean = false
  }

  /**
   * A trigger, or one of its events where the catalog gives a row per event.
   */
  class OneTrigger {
    /**
     * Rows of one trigger share this table and trigger name, and retrieveTriggers groups them by
     * that pair.
     */
    @JvmField var trigger_name: String? = null
    @JvmField var table_name: String? = null
    /** BEFORE, AFTER or INSTEAD OF. */
    @JvmField var timing: String? = null
    /** INSERT, UPDATE, DELETE (or their letters), one or several separated by commas. */
    @JvmField var events: String? = null
    /** ROW or STATEMENT. */
    @JvmField var orientation: String? = null
    @JvmField var source_text: String? = null
  }

  class OneSource {
    @JvmField var name: String? = null
    @JvmField var source_text: String? = null
  }

  /**
   * The index that holds a key of a table.
   */
  class OneKeyIndex {
    @JvmField var table_name: String? = null
    @JvmField var key_name: String? = null
    @JvmField var index_name: String? = null
  }

  /**
   * Each name must match a query in the script of the DBMS's class.
   */
  val retrieveSequences: SqlQuery<List<OneSequence>> = scriptum.query("RetrieveSequences", listOf(structOf(OneSequence::class.java)))
  val retrieveTriggers: SqlQuery<List<OneTrigger>> = scriptum.query("RetrieveTriggers", listOf(structOf(OneTrigger::class.java)))
  val retrieveViewSources: SqlQuery<List<OneSource>> = scriptum.query("RetrieveViewSources", listOf(structOf(OneSource::class.java)))
  val retrieveRoutineSources: SqlQuery<List<OneSource>> = scriptum.query("RetrieveRoutineSources", listOf(structOf(OneSource::class.java)))
  val retrieveKeyIndices: SqlQuery<List<OneKeyIndex>> = scriptum.query("RetrieveKeyIndices", listOf(structOf(OneKeyIndex::class.java)))

  companion object {
    /**
     * The catalog queries of the DBMS, or null for a DBMS whose catalog the introspector does not know.
     */
    @JvmStatic
    fun forDbms(dbms: Dbms): GenericIntroQueries? = when (dbms) {
      // DBMSs not listed here get null, and the introspector then reads only the driver's
      // metadata.
      Dbms.H2 -> H2IntroQueries()
      Dbms.HSQL -> HsqlIntroQueries()
      Dbms.DERBY -> DerbyIntroQueries()
      else -> null
    }
  }
}

/**
 * Scriptum.of takes this class, so each DBMS reads the script that goes with its own class.
 */
class H2IntroQueries : GenericIntroQueries(Scriptum.of(H2IntroQueries::class.java))

class HsqlIntroQueries : GenericIntroQueries(Scriptum.of(HsqlIntroQueries::class.java))

class DerbyIntroQueries : GenericIntroQueries(Scriptum.of(DerbyIntroQueries::class.java))
