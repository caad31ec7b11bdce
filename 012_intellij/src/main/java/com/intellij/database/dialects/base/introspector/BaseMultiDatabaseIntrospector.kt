/*
 * Introspects database models whose root holds several databases, each owning its own schemas.
 * Auto introspection first picks the target databases, refreshing the database list through a
 * DatabaseLister when no namespaces are given. It then runs a database retriever for each target,
 * builds schema retrievers for the chosen visible schemas and runs those in a names pass and then
 * a details pass, and finally post-processes each database. A failure for one database or schema
 * is reported to errorSink and the loop carries on, except InterruptedException, which is
 * rethrown. Subclasses supply the lister, the retrievers and the optional hooks.
 */
package com.intellij.database.dialects.base.introspector

import com.intellij.database.Dbms
import com.intellij.database.introspection.LongIdName
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicMateDatabase
import com.intellij.database.model.basic.BasicModIdentifiedElement
import com.intellij.database.model.basic.BasicModMateDatabase
import com.intellij.database.model.basic.BasicModMateNamespace
import com.intellij.database.model.basic.BasicModNamespace
import com.intellij.database.model.basic.BasicModMultiDatabaseRoot
import com.intellij.database.model.basic.BasicModSchema
import com.intellij.database.model.basic.BasicMultiDatabaseRoot
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.families.ModNamingIdentifyingFamily
import com.intellij.openapi.project.Project
import com.intellij.util.containers.JBIterable
import kotlin.jvm.internal.Ref
import org.jetbrains.dekaf.core.DBTransaction
import org.jetbrains.dekaf.exceptions.DBException

abstract class BaseMultiDatabaseIntrospector<MR : BasicModMultiDatabaseRoot, D : BasicMateDatabase, S : BasicSchema>(dbms: Dbms, project: Project, modelFactory: ModelFactory) : BaseIntrospector<MR, D, S>(dbms, project, modelFactory) {

  /**
   * Per-database retriever whose process() has a fixed order. The before-hooks only run if a
   * subclass that overrides retrieveSchemas or retrieveObjects still calls super.
   */
  abstract inner class BaseDatabaseRetriever<D : BasicMateDatabase, MD : BasicModMateDatabase> : AbstractDatabaseRetriever<D, MD> {
    constructor(transaction: DBTransaction, database: D) : super(transaction, database)

    /**
     * Final, so every database run checks the fingerprint first, then loads schemas, then loads
     * objects, in that order.
     */
    final override fun process() {
      checkFingerprint()
      retrieveSchemas()
      retrieveObjects()
    }

    override fun retrieveSchemas() {
      beforeSchemasRetrieval()
    }

    override fun retrieveObjects() {
      beforeObjectsRetrieval()
    }

    protected open fun beforeObjectsRetrieval() = Unit

    protected open fun beforeSchemasRetrieval() = Unit

    // The first entry of the list is treated as the current namespace
    fun <MS> applyNameIds(family: ModNamingIdentifyingFamily<out MS>, scs: List<LongIdName>) where MS : BasicModNamespace, MS : BasicModIdentifiedElement {
      // Marks, renews and sweeps the family from scs. Example: a family that was empty, with scs =
      // [(7,"a"),(3,"b")], ends with 7 current and visible and 3 not current with its visibility
      // untouched. An empty scs makes currentId null, so every listed child is deleted and none is
      // marked current.
      val currentId = scs.firstOrNull()?.id
      // Captured before renewing, because the renew calls below fill the family.
      val wasEmpty = family.isEmpty
      // Every existing child is flagged here, and renew clears the flag for those still listed;
      // the sweep below then drops only the namespaces that vanished from scs.
      family.markChildrenAsSyncPending()
      for (sc in scs) {
        val ns = family.renew(sc.id, sc.name)
        val objectId = ns.objectId
        val cur = currentId != null && objectId == currentId
        ns.setCurrent(cur)
        // Visibility is forced only when the family is first populated, so later syncs keep
        // whatever visibility the namespaces already have.
        if (wasEmpty && cur) {
          ns.setVisible(true)
        }
      }
      family.removeSyncPendingChildren()
      family.sort()
    }

    /**
     * Same mark, renew and sweep cycle as applyNameIds, but the current id is passed in and the
     * applier builds or renews each element from a source row. Being inline, the applier lambda is
     * inlined at the call site.
     */
    protected inline fun <SO, MS> ModNamingIdentifyingFamily<out MS>.applySchemasImpl(scs: List<SO>, currentId: Long?, applier: (SO) -> MS) where MS : BasicModMateNamespace, MS : BasicModIdentifiedElement {
      val wasEmpty = this.isEmpty
      markChildrenAsSyncPending()
      for (sc in scs) {
        val ns = applier(sc)
        val objectId = ns.objectId
        val cur = currentId != null && objectId == currentId
        ns.setCurrent(cur)
        if (wasEmpty && cur) {
          ns.setVisible(true)
        }
      }
      this.removeSyncPendingChildren()
      this.sort()
    }
  }

  /**
   * Lists raw database rows of type T and applies them to the model. The result is the database
   * that ApplyDatabasesAction stores in firstDb.
   */
  abstract inner class DatabaseLister<T, MD : BasicModMateDatabase> {
    fun listAndApplyDatabases(tran: DBTransaction): MD? {
      val dbs = listDatabases(tran)
      return applyDatabases(dbs)
    }

    @Suppress("UNCHECKED_CAST")
    private fun applyDatabases(dbs: List<T>): MD? {
      // Acts as an out-parameter filled by the action run inside inModel. If the action leaves it
      // unset, the caller receives null.
      val firstDb = Ref.ObjectRef<BasicModMateDatabase?>()
      // The lister is cast to an Any?-typed view so the action can take rows of any T. The rows
      // are copied into a fresh mutable list.
      inModel(ApplyDatabasesAction(this as DatabaseLister<Any?, *>, dbs.toMutableList(), firstDb))
      return firstDb.element as MD?
    }

    internal open fun shouldUpdateCurrent(databases: Iterable<*>): Boolean = true

    protected abstract fun listDatabases(tran: DBTransaction): List<T>

    internal abstract fun applyDatabase(databases: ModNamingIdentifyingFamily<*>, db: T): MD

    protected fun renew(databases: ModNamingIdentifyingFamily<*>, id: Long, name: String?): MD {
      val element = databases.renew(id, name)
      return element as MD
    }
  }

  override fun introspectSessionState(tran: DBTransaction) {
    retrieveSessionBriefInfo(tran)
  }

  override fun introspectNamespacesInTran(tran: DBTransaction) {
    // Only the database returned by the lister gets its schemas loaded here; the other listed
    // databases only get their names and ids.
    createDatabaseLister().listAndApplyDatabases(tran)?.let { firstDatabase ->
      retrieveAndApplyOneDatabaseSchemas(tran, firstDatabase)
    }
  }

  protected abstract fun createDatabaseLister(): DatabaseLister<*, *>

  /**
   * Given databases are handled in one transaction unit. With no arguments, only the root's
   * current database is handled, and if there is none the call does nothing.
   */
  override fun introspectDatabaseSchemas(vararg databases: BasicDatabase) {
    if (databases.isNotEmpty()) {
      inTransactionUnit {
        databases.forEach { d ->
          retrieveAndApplyOneDatabaseSchemas(it, d)
        }
      }
    }
    else {
      val currentDatabase = model.root.currentDatabase ?: return
      inTransactionUnit {
        retrieveAndApplyOneDatabaseSchemas(it, currentDatabase)
      }
    }
  }

  protected fun retrieveAndApplyOneDatabaseSchemas(tran: DBTransaction, database: BasicDatabase) {
    // The assert only fires when JVM assertions are enabled.
    assert(model.contains(database)) { "Alien database." }
    // Only schema names are loaded; the fingerprint check and object retrieval done by process()
    // are skipped.
    tran.createDatabaseRetriever(database as D).retrieveSchemas()
  }

  override fun introspectAutoInTran(tran: DBTransaction, namespaces: Collection<BasicNamespace>?) {
    val databasesToIntrospect = getDatabasesToIntrospect(tran, namespaces)

    introspectDatabases(tran, databasesToIntrospect)

    // With explicit namespaces, each database is expanded into its visible schemas, other
    // namespaces pass through as they are, and anything that is not an S is dropped. Example:
    // [db1, schemaX] gives db1's visible schemas plus schemaX.
    val schemasToIntrospect = if (!namespaces.isNullOrEmpty()) {
      namespaces.flatMap {
        val namespaces = when (it) {
          is BasicDatabase -> getSchemasToIntrospect(it).filter { it.isVisible }
          else -> JBIterable.of(it)
        }
        namespaces
      }.mapNotNull { it as? S }.toList()
    }
    else {
      // Without namespaces, every visible schema of the selected databases is taken.
      databasesToIntrospect.flatMap { getSchemasToIntrospect(it) }
        .filter { it.isVisible }
        .mapNotNull { it as? S }.toList()
    }
    introspectSchemas(tran, schemasToIntrospect)

    // Runs only after every schema retriever has finished.
    databasesToIntrospect.forEach { d -> postProcessDatabase(tran, d) }
  }

  protected open fun getSchemasToIntrospect(it: BasicDatabase): List<BasicSchema> {
    // The default assumes a BasicMateDatabase; any other BasicDatabase makes this cast throw.
    return (it as BasicMateDatabase).schemas.toList()
  }

  protected open fun getDatabasesToIntrospect(tran: DBTransaction, namespaces: Collection<BasicNamespace>?): Iterable<D> {
    var databasesToIntrospect: Iterable<D>
    // A null or empty selection first refreshes the database list, then takes every visible
    // database. An explicit selection keeps only its databases; schemas in it are handled later by
    // introspectAutoInTran.
    if (namespaces.isNullOrEmpty()) {
      introspectNamespacesInTran(tran)
      val root = model.root as BasicMultiDatabaseRoot
      databasesToIntrospect = root.databases
        .filter { it.isVisible }
        .map { it as D }
    }
    else {
      databasesToIntrospect = namespaces.filterIsInstance<BasicDatabase>().map { it as D }
    }
    return databasesToIntrospect
  }

  /**
   * Each database is handled on its own, so one failure does not stop the others. An NPE is also
   * logged as an error, while other exceptions only go to errorSink.
   */
  private fun introspectDatabases(tran: DBTransaction, databasesToIntrospect: Iterable<D>) {
    databasesToIntrospect.forEach { database ->
      val operationName = "Introspect database ${database.name}"
      try {
        tran.createDatabaseRetriever(database).process()
      }
      catch (ie: InterruptedException) {
        throw ie
      }
      catch (d: DBException) {
        val message = "Error encountered when performing $operationName: ${d.message}"
        errorSink.consume(message, d)
      }
      catch (npe: NullPointerException) {
        val message = "NPE encountered when performing $operationName"
        errorSink.consume(message, npe)
        log.error(message, npe)
      }
      catch (e: Exception) {
        val message = "Unexpected error (${e.javaClass.simpleName}) encountered when performing $operationName: ${e.message}"
        errorSink.consume(message, e)
      }
    }
  }

  private fun introspectSchemas(tran: DBTransaction, schemasToIntrospect: Collection<S>) {
    // Runs in three passes over all schemas: create retrievers, then names, then details. A schema
    // whose retriever cannot be created is absent from the later passes. A failed names phase
    // still lets that schema's details phase run.
    val retrievers = ArrayList<AbstractSchemaRetriever<*, *>>(schemasToIntrospect.size)
    schemasToIntrospect.forEach { schema ->
      val database = schema.database
      val operationName = "Initialize retriever for database ${database?.name} schema ${schema.name}"
      try {
        val retriever = tran.createSchemaRetriever(schema)
        retrievers.add(retriever)
      }
      catch (ie: InterruptedException) {
        throw ie
      }
      catch (d: DBException) {
        val message = "Error encountered when performing $operationName: ${d.message}"
        errorSink.consume(message, d)
      }
      catch (npe: NullPointerException) {
        val message = "NPE encountered when performing $operationName"
        errorSink.consume(message, npe)
        log.error(message, npe)
      }
      catch (e: Exception) {
        val message = "Unexpected error (${e.javaClass.simpleName}) encountered when performing $operationName: ${e.message}"
        errorSink.consume(message, e)
      }
    }
    // All schemas finish their names phase before any details phase starts.
    retrievers.forEach {
      val database = it.schema.database
      val operationName = "Introspect database ${database?.name} schema ${it.schema.name} (names)"
      try {
        it.processPreliminaryPhase()
      }
      catch (ie: InterruptedException) {
        throw ie
      }
      catch (d: DBException) {
        val message = "Error encountered when performing $operationName: ${d.message}"
        errorSink.consume(message, d)
      }
      catch (npe: NullPointerException) {
        val message = "NPE encountered when performing $operationName"
        errorSink.consume(message, npe)
        log.error(message, npe)
      }
      catch (e: Exception) {
        val message = "Unexpected error (${e.javaClass.simpleName}) encountered when performing $operationName: ${e.message}"
        errorSink.consume(message, e)
      }
    }
    retrievers.forEach {
      val database = it.schema.database
      val operationName = "Introspect database ${database?.name} schema ${it.schema.name} (details)"
      try {
        it.processMainPhase()
      }
      catch (ie: InterruptedException) {
        throw ie
      }
      catch (d: DBException) {
        val message = "Error encountered when performing $operationName: ${d.message}"
        errorSink.consume(message, d)
      }
      catch (npe: NullPointerException) {
        val message = "NPE encountered when performing $operationName"
        errorSink.consume(message, npe)
        log.error(message, npe)
      }
      catch (e: Exception) {
        val message = "Unexpected error (${e.javaClass.simpleName}) encountered when performing $operationName: ${e.message}"
        errorSink.consume(message, e)
      }
    }
  }

  /**
   * Factory for the per-database retriever that introspectDatabases,
   * retrieveAndApplyOneDatabaseSchemas and introspectNativeDefinitions all use.
   */
  protected abstract fun DBTransaction.createDatabaseRetriever(database: D): BaseDatabaseRetriever<out D, out BasicModMateDatabase>

  protected abstract fun DBTransaction.createSchemaRetriever(schema: S): AbstractSchemaRetriever<out S, out BasicModSchema>

  /**
   * No-op by default; introspectSessionState calls only this.
   */
  protected open fun retrieveSessionBriefInfo(tran: DBTransaction) {
  }

  /**
   * No-op by default; called once per introspected database after all schemas are done.
   */
  protected open fun postProcessDatabase(tran: DBTransaction, database: D) {
  }

  override fun introspectNativeDefinitions(elements: Iterable<BasicElement>, withNestedElements: Boolean, result: MutableMap<BasicElement, Array<String>>) {
    val iterable = JBIterable.from(elements)
    // Groups elements by database, keeping first-seen order. Elements with no database are skipped
    // below.
    val groups = iterable.groupByTo(LinkedHashMap()) { it.database }
    for ((db, dbElements) in groups) {
      if (db == null) continue
      // require throws IllegalArgumentException for a database outside this model.
      require(model.contains(db)) { "The database $db is from another model" }
      val database = db as D
      // Each database gets its own transaction unit, and the retriever writes its definitions into
      // the shared result map.
      inTransactionUnit { transaction ->
        val retriever = transaction.createDatabaseRetriever(database)
        retriever.retrieveNativeDefinitions(dbElements, withNestedElements, result)
      }
    }
  }
}
