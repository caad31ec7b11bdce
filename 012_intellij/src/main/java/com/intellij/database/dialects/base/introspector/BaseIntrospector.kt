package com.intellij.database.dialects.base.introspector

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.introspection.DBIntrospectionOptions
import com.intellij.database.introspection.DBIntrospector
import com.intellij.database.introspection.ErrorSink
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicIdentifiedElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModSchema
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.util.DbUtil
import com.intellij.database.util.Version
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import org.jetbrains.dekaf.core.DBSession
import org.jetbrains.dekaf.core.DBTransaction
import org.jetbrains.dekaf.jdbc.JdbcSession
import org.jetbrains.dekaf.sql.SqlQuery

/**
 * The base of the introspectors: reads a database through one JDBC session into a model, the root of type MR, its
 * databases D (the root itself for a DBMS of one database per connection) and their schemas S. A database's objects
 * are read by its database retriever, a schema's by its schema retriever.
 */
abstract class BaseIntrospector<MR : BasicModRoot, D : BasicElement, S : BasicSchema>(
  @JvmField val dbms: Dbms,
  @JvmField val project: Project,
  @JvmField protected val modelFactory: ModelFactory
) : DBIntrospector {

  /**
   * javaClass is the concrete introspector, so messages are logged under its name.
   */
  @JvmField protected val log: Logger = Logger.getInstance(javaClass)

  /**
   * By default an error is only logged, as a warning.
   */
  override var errorSink: ErrorSink = ErrorSink { message, e -> log.warn(message, e) }

  /**
   * The model being read.
   */
  lateinit var model: BasicModModel

  /**
   * ZERO until a connection is attached; attach takes the connection's version.
   */
  var serverVersion: Version = Version.ZERO

  var options: DBIntrospectionOptions = DEFAULT_OPTIONS

  /**
   * The values the introspection queries take (`:name`, `${NAME}`) and the flags choosing their variants (`#if NAME`).
   */
  val queryParameters: MutableMap<String, Any> = HashMap()

  /**
   * The introspector's own queries use this; each retriever has its own over a copy of the
   * parameters.
   */
  val preprocessor = QueryPreprocessor(queryParameters)

  /**
   * Parses the sources the server gives, for what its catalog does not tell.
   */
  val sqlHelper: IntrospectionSqlHelper by lazy { IntrospectionSqlHelper(dbms, project) }

  /**
   * The last status of the reading: what is being read, and the step of it.
   */
  var status: String = ""
    private set
  var statusDetails: String? = null
    private set

  /**
   * Set only between attach and the end of a public call; null otherwise, and inTransaction then
   * throws.
   */
  private var session: DBSession? = null

  override val introspectionLog = ArrayList<String>()

  override fun introspect(connection: DatabaseConnection,
                          model: BasicModModel?,
                          namespaces: Collection<BasicNamespace>?,
                          options: DBIntrospectionOptions): BasicModModel {
    // With no model given, one is made for this DBMS and returned.
    val m = model ?: modelFactory.createModel(dbms)
    // attach resets the log, the status and the query parameters left from any previous run.
    attach(connection, m, options)
    try {
      // The server-dependent flags are set before any query runs; the session state is read before
      // the namespaces.
      initConnectionRelatedState()
      // Changes the model's root; no transaction is opened for this step.
      inModel { root -> introspectServerInfo(root, connection) }
      // Each step runs in a transaction of its own.
      inTransactionUnit { introspectSessionState(it) }
      inTransactionUnit { introspectAutoInTran(it, namespaces) }
      // Server objects are read only when no namespaces are given (null or empty).
      if (namespaces.isNullOrEmpty()) introspectServerObjects()
    }
    finally {
      // The session is dropped even when reading fails, so no later call reaches this connection
      // through it.
      session = null
    }
    return m
  }

  override fun introspectNamespaces(connection: DatabaseConnection, model: BasicModModel) {
    // Uses the options of the last run, or the defaults before any.
    attach(connection, model, options)
    try {
      initConnectionRelatedState()
      inTransactionUnit { introspectSessionState(it) }
      // Only the namespace list: no server info and no server objects.
      introspectNamespaces()
    }
    finally {
      session = null
    }
  }

  override fun introspectNativeDefinitions(connection: DatabaseConnection,
                                          model: BasicModModel,
                                          elements: Iterable<BasicElement>,
                                          withNestedElements: Boolean): Map<BasicElement, Array<String>> {
    attach(connection, model, options)
    try {
      initConnectionRelatedState()
      // Keeps the order in which the definitions are put.
      val result = LinkedHashMap<BasicElement, Array<String>>()
      introspectNativeDefinitions(elements, withNestedElements, result)
      return result
    }
    finally {
      session = null
    }
  }

  private fun attach(connection: DatabaseConnection, model: BasicModModel, options: DBIntrospectionOptions) {
    // Resets what a previous run left: the log, the status and the query parameters.
    this.model = model
    this.options = options
    introspectionLog.clear()
    status = ""
    // Transactions are opened on this session by inTransaction.
    session = JdbcSession(connection.jdbcConnection)
    serverVersion = connection.version
    // Cleared after the version is taken; initConnectionRelatedState fills it again.
    queryParameters.clear()
  }

  /**
   * Sets what depends on the server: the flags choosing the queries' variants.
   */
  protected open fun initConnectionRelatedState() {
  }

  protected open fun introspectServerInfo(root: MR, connection: DatabaseConnection) {
    // The version taken at attach.
    root.setServerVersion(serverVersion)
  }

  /**
   * Reads the session's state (the current database and schema).
   */
  protected open fun introspectSessionState(tran: DBTransaction) {
  }

  /**
   * Lists the namespaces (databases, schemas) into the model.
   */
  protected abstract fun introspectNamespacesInTran(tran: DBTransaction)

  /**
   * Reads the namespaces given, else lists the namespaces and reads the visible ones.
   */
  protected abstract fun introspectAutoInTran(tran: DBTransaction, namespaces: Collection<BasicNamespace>?)

  /**
   * Lists the namespaces into the model, in a transaction of its own.
   */
  fun introspectNamespaces() {
    inTransactionUnit { introspectNamespacesInTran(it) }
  }

  /**
   * Reads what belongs to the server rather than to a namespace (collations, roles, ...).
   */
  open fun introspectServerObjects() {
  }

  /**
   * Lists the schemas of the databases given (of the current one when none is).
   */
  open fun introspectDatabaseSchemas(vararg databases: BasicDatabase) {
  }

  protected abstract fun introspectNativeDefinitions(elements: Iterable<BasicElement>,
                                                     withNestedElements: Boolean,
                                                     result: MutableMap<BasicElement, Array<String>>)

  fun <T> inTransaction(block: (DBTransaction) -> T): T {
    // There is a session only between attach and the end of the public call.
    val s = session ?: throw IllegalStateException("The introspector is not connected")
    @Suppress("UNCHECKED_CAST")
    return s.inTransaction { block(it) } as T
  }

  fun inTransactionUnit(block: (DBTransaction) -> Unit) {
    inTransaction(block)
  }

  /**
   * Changes the model, from its root.
   */
  fun inModel(modifier: (MR) -> Unit) {
    // Unchecked: MR must be the model's root type.
    @Suppress("UNCHECKED_CAST")
    model.modify(BasicModRoot::class.java) { root -> modifier(root as MR) }
  }

  /**
   * Runs the query (with the query parameters) in a transaction of its own.
   */
  fun <T> performQuery(query: SqlQuery<T>): T = inTransaction { performQuery(it, query) }

  /**
   * The preprocessor resolves the query's parameters and #if variants before it runs.
   */
  fun <T> performQuery(tran: DBTransaction, query: SqlQuery<T>): T = tran.query(query.rewrite(preprocessor)).run()

  /**
   * Tells what is being read; the introspection log keeps each status (with its details when the status is new).
   */
  fun updateStatus(text: String, details: String?) {
    // A new non-empty status is logged once, and a details change is not: updateStatus("Reading",
    // "s1") logs "Reading: s1", and then updateDetails("s2") logs nothing.
    if (text != status && text.isNotEmpty()) introspectionLog.add(if (details.isNullOrEmpty()) text else "$text: $details")
    status = text
    statusDetails = details
    // The debug log gets every update, with null details written as "null".
    log.debug("$text: $details")
  }

  fun updateDetails(details: String) {
    updateStatus(status, details)
  }

  /**
   * One string object for every equal text the model keeps.
   */
  fun dbIntern(s: String): String = DbUtil.intern(s)!!

  /**
   * Whether the schema holds the DBMS's own objects, whose sources are read only when the options ask for system
   * sources too.
   */
  protected open fun isSystemSchema(schema: BasicSchema): Boolean = false

  /**
   * What the database and schema retrievers share: the transaction they read in and the query parameters.
   */
  abstract inner class AbstractRetriever(@JvmField val transaction: DBTransaction) {
    /**
     * The introspector's query parameters with this retriever's.
     */
    val queryParameters: MutableMap<String, Any> = HashMap(this@BaseIntrospector.queryParameters)

    /**
     * Works over the retriever's copy, taken when the retriever is made: values set here do not
     * reach the introspector or other retrievers.
     */
    val preprocessor = QueryPreprocessor(queryParameters)

    fun setQueryParameter(name: String, value: Any) {
      // Replaces a value of the same name, for this retriever only.
      queryParameters[name] = value
    }

    fun <T> performQuery(query: SqlQuery<T>): T = transaction.query(query.rewrite(preprocessor)).run()

    fun <R> performQueryByPack(query: SqlQuery<List<R>>, consumer: (R) -> Unit) {
      // Rows are read PACK_SIZE at a time, and each is handed to the consumer: 2500 rows come in
      // packs of 1000, 1000 and 500.
      transaction.query(query.rewrite(preprocessor)).forEachByPack<R>(PACK_SIZE) { consumer(it) }
    }
  }

  /**
   * Reads one database: its own objects and the list of its schemas.
   */
  abstract inner class AbstractDatabaseRetriever<DD : BasicElement, MD : BasicModElement>(
    transaction: DBTransaction,
    database: BasicElement
  ) : AbstractRetriever(transaction) {
    /**
     * Unchecked: the element given must be a DD.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmField val database: DD = database as DD

    abstract fun process()

    open fun checkFingerprint() {
    }

    open fun retrieveSchemas() {
    }

    open fun retrieveObjects() {
    }

    /**
     * Changes the database's element of the model.
     */
    fun inDatabase(block: (MD) -> Unit) {
      // Unchecked: MD must be the model's type of the database element.
      @Suppress("UNCHECKED_CAST")
      inModel { block(database as MD) }
    }

    /**
     * The definitions of the elements (and of their descendants when asked) as the server writes them.
     */
    open fun retrieveNativeDefinitions(elements: Iterable<BasicElement>,
                                       withNestedElements: Boolean,
                                       result: MutableMap<BasicElement, Array<String>>) {
      val all = ArrayList<BasicElement>()
      fun add(e: BasicElement) {
        all.add(e)
        // Depth first: a table, then its columns, then the next element given.
        if (withNestedElements) e.children.forEach { add(it) }
      }
      elements.forEach { add(it) }
      @Suppress("UNCHECKED_CAST")
      val nullable = result as MutableMap<BasicElement, Array<String>?>
      // One call per kind, in the order each kind first appears: e.g. all tables, then all views.
      all.groupBy { it.kind }.forEach { (kind, group) -> retrieveNativeDefinitionsFor(kind, group, nullable) }
    }

    open fun retrieveNativeDefinitionsFor(kind: ObjectKind, elements: Iterable<BasicElement>, result: MutableMap<BasicElement, Array<String>?>) {
    }
  }

  /**
   * Reads one schema. A retriever that reads in two phases reads the names of the schema's objects first (for every
   * schema, so the schemas' objects can refer to each other), then their details.
   */
  abstract inner class AbstractSchemaRetriever<SS : BasicSchema, MS : BasicModSchema>(
    transaction: DBTransaction,
    @JvmField val schema: SS
  ) : AbstractRetriever(transaction) {
    val model: BasicModModel
      get() = this@BaseIntrospector.model

    /**
     * Whether sources are read for this schema: user schemas' when the options ask for sources, system ones' only
     * when they ask for system sources too.
     */
    open val withSources: Boolean
      get() = when (options.sources) {
        // The when covers every loading mode, so a new mode does not compile until it is handled
        // here.
        DBIntrospectionOptions.SourceLoading.NO_SOURCES -> false
        DBIntrospectionOptions.SourceLoading.USER_SOURCES -> !isSystemSchema(schema)
        DBIntrospectionOptions.SourceLoading.USER_AND_SYSTEM_SOURCES -> true
      }

    open fun process() {
    }

    open fun processPreliminaryPhase() {
    }

    open fun processMainPhase() {
      // A one-phase retriever does all its reading in the main phase.
      process()
    }

    /**
     * Puts the schema's name (and id where it has one) among the query parameters.
     */
    open fun prepareParameters() {
      // Every query of this schema can use :schema_name.
      queryParameters["schema_name"] = schema.name
      val id = (schema as? BasicIdentifiedElement)?.objectId
      // Set only for a real id; without one (null or NO_ID), any schema_id copied from the
      // introspector's parameters stays as it was.
      if (id != null && id != BasicIdentifiedElement.NO_ID) queryParameters["schema_id"] = id
    }

    /**
     * Whether only what changed since the schema was last read can be read.
     */
    open fun isPossibleToIntrospectSchemaIncrementally(tran: DBTransaction, schema: SS): Boolean = false

    /**
     * Changes the schema's element of the model.
     */
    fun inSchema(block: (MS) -> Unit) {
      // Unchecked: MS must be the model's type of the schema element.
      @Suppress("UNCHECKED_CAST")
      inModel { block(schema as MS) }
    }

    /**
     * The status is the introspector's, so all retrievers share one status and one log.
     */
    fun updateStatus(text: String, details: String?) = this@BaseIntrospector.updateStatus(text, details)

    fun updateDetails(details: String) = this@BaseIntrospector.updateDetails(details)
  }

  companion object {
    /**
     * How many rows are read at a time where rows are applied as they come.
     */
    const val PACK_SIZE = 1000
  }
}
