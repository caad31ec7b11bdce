/*
 * Opens, reuses and closes database sessions for each project, and runs work on a borrowed
 * connection. Visible and silent sessions are built on the EDT by a per-data-source factory: a
 * fresh kernel per session, or one shared silent session wrapped by every session in
 * single-connection mode. Facade sends each piece of work through a short-lived client of a silent
 * session, and that client's message bus delivers the connection. In single-connection mode, a
 * thread-local router lets nested calls on the same thread reuse the connection already held. A
 * reference count on that connection decides when the held request is released.
 */
package com.intellij.database.console.session

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.console.DatabaseServiceViewContributor
import com.intellij.database.console.client.DatabaseSessionClient
import com.intellij.database.dataSource.AsyncUtil
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DatabaseDepartment
import com.intellij.database.dataSource.url.JdbcUrlParserUtil
import com.intellij.database.datagrid.DataAuditor
import com.intellij.database.datagrid.DataProducer
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.run.session.Session
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.GuardedRef
import com.intellij.database.util.SearchPath
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.content.Content
import com.intellij.util.ReflectionUtil
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.text.nullize
import com.intellij.util.ui.UIUtil

import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference

/**
 * Session manager orchestrates database sessions and their lifecycle,
 * keeping the sessions of each [Project] apart.
 */
object DatabaseSessionManager {

  /**
   * Holds one entry per project, added lazily by projectScopedSessions; the concurrent map lets
   * two threads race to add one without both entries surviving.
   */
  internal val projectSessions: ConcurrentMap<Project, ProjectSessions> = ContainerUtil.newConcurrentMap<Project, ProjectSessions>()

  /**
   * Returns the live list of visible sessions, not a copy; entries are added and removed on the
   * EDT as sessions are remembered and disposed.
   */
  @JvmStatic
  fun getSessions(project: Project): List<VisibleDatabaseSession> {
    return projectScopedSessions(project).sessions
  }

  /**
   * Must be called on the EDT; the assertion fails otherwise, so onEdt inside ProjectSessions then
   * runs its block directly.
   */
  @JvmStatic
  fun getSession(project: Project, dataSource: LocalDataSource, title: String = ""): VisibleDatabaseSession {
    ApplicationManager.getApplication().assertIsDispatchThread()
    return projectScopedSessions(project).getSession(project, dataSource, title)
  }

  /**
   * Same as the overload above, but the new visible session is also given the file.
   */
  @JvmStatic
  fun getSession(project: Project, dataSource: LocalDataSource, title: String = "", file: VirtualFile): VisibleDatabaseSession {
    ApplicationManager.getApplication().assertIsDispatchThread()
    return projectScopedSessions(project).getSession(project, dataSource, title, file)
  }

  /**
   * Creates a session that is not shown in the UI, titled after the calling class.
   */
  @JvmStatic
  fun getSilentSession(project: Project, dataSource: LocalDataSource): DatabaseSession {
    // Depth 2 is passed so that, after the private overload adds one, the name comes from the
    // class that called this method.
    return getSilentSession(project, dataSource, null, 2)
  }

  /**
   * Finds session attached to the content or returns null if nothing attached.
   */
  @JvmStatic
  fun findSession(content: Content): DatabaseSession? =
    DataManager.getInstance().getDataContext(content.component).getData(Session.SESSION_KEY) as? DatabaseSession

  /**
   * Builds a new Facade on each call; only the routers in its companion are shared between
   * facades.
   */
  @JvmStatic
  fun facade(
    project: Project,
    dataSource: LocalDataSource,
    credentialsStore: DatabaseCredentials?,
    path: SearchPath? = null,
    handler: ErrorHandler? = null,
    department: DatabaseDepartment
  ): Facade {
    return Facade(dataSource, credentialsStore, project, path, handler, department)
  }

  /**
   * [caller] is the stack depth used to take the title from the calling class.
   */
  @JvmStatic
  private fun getSilentSession(project: Project,
                               dataSource: LocalDataSource,
                               credentialsStore: DatabaseCredentials?,
                               caller: Int): DatabaseSession {
    // The stack depth counts the frames between here and the class to be named; client() passes 3
    // because it sits one frame deeper than the public overload.
    val c = ReflectionUtil.findCallerClass(caller + 1)
    // A blank or missing simple name (an anonymous class, for example) becomes null through
    // nullize(true) and falls back to the fixed title.
    val title = c?.simpleName?.nullize(true) ?: "Silent Session"
    return projectScopedSessions(project).getSilentSession(project, dataSource, credentialsStore, title)
  }

  /**
   * A candidate ProjectSessions is built on every call, but putIfAbsent keeps only the first, so
   * only the winner is registered for disposal with the project and subscribed through init.
   */
  private fun projectScopedSessions(project: Project): ProjectSessions {
    val sessions = ProjectSessions(project)
    val result = projectSessions.putIfAbsent(project, sessions)
    if (result == null) {
      Disposer.register(project, DatabaseSessionManagerProjectScopedSessionsClosure(project))
      sessions.init()
    }
    // A non-null result means another call already installed the entry, and the fresh candidate is
    // dropped without being initialised.
    return result ?: sessions
  }

  /**
   * Runs [computable] on the EDT and waits for its result.
   */
  internal fun <T> onEdt(computable: () -> T): T =
    UIUtil.invokeAndWaitIfNeeded(DatabaseSessionManagerSamComIntellijOpenapiUtilComputableClosure0(computable))

  /**
   * Keeps per-project session state; map is a plain HashMap, reached here only from blocks run
   * through onEdt, so it relies on single-threaded EDT access.
   */
  internal class ProjectSessions(private val project: Project) {

    // One Factories per data source, created on first use and kept for the project's lifetime.
    internal val map = HashMap<LocalDataSource, Factories>()
    val sessions = mutableListOf<VisibleDatabaseSession>()

    // The session is indexed (tied to the project and initialised) before it is remembered, so it
    // is initialised before the service view hears of it.
    fun getSession(project: Project, dataSource: LocalDataSource, title: String = ""): VisibleDatabaseSession {
      return onEdt {
        remember(index(getFactories(dataSource).chooseOneFor(dataSource)
                         .instance(project, dataSource, title)))
      }
    }

    fun getSession(project: Project, dataSource: LocalDataSource, title: String = "", file: VirtualFile): VisibleDatabaseSession {
      return onEdt {
        remember(index(getFactories(dataSource).chooseOneFor(dataSource)
                         .instance(project, dataSource, title, file)))
      }
    }

    // Silent sessions are indexed but never remembered, so they stay out of the sessions list and
    // out of the service view.
    fun getSilentSession(project: Project,
                         dataSource: LocalDataSource,
                         credentialsStore: DatabaseCredentials?,
                         title: String = ""): DatabaseSession {
      return onEdt {
        index(getFactories(dataSource).chooseOneFor(dataSource)
                .silentInstance(project, dataSource, credentialsStore, title))
      }
    }

    // Subscribes this object to data source storage events on a connection that is never
    // disconnected here, so it lasts as long as the project's message bus.
    fun init() {
      project.messageBus.connect().subscribe(DataSourceStorage.TOPIC, DatabaseSessionManagerProjectSessionsInitClosure(this))
    }

    // Pairs add with remove: the child disposable removes the session from the list and publishes
    // SERVICE_REMOVED, mirroring the SERVICE_ADDED published below.
    private fun remember(session: VisibleDatabaseSession): VisibleDatabaseSession {
      Disposer.register(session, object : Disposable {
        override fun dispose() {
          sessions.remove(session)
          project.messageBus.syncPublisher(ServiceViewContributor.TOPIC).handle(
            ServiceViewContributor.ServiceEvent(ServiceViewContributor.EventType.SERVICE_REMOVED, session, DatabaseServiceViewContributor::class.java))
        }
      })
      sessions.add(session)
      project.messageBus.syncPublisher(ServiceViewContributor.TOPIC).handle(
        ServiceViewContributor.ServiceEvent(ServiceViewContributor.EventType.SERVICE_ADDED, session, DatabaseServiceViewContributor::class.java))
      return session
    }

    // getOrPut creates the factories on the first request for a data source; later calls reuse
    // them, so the single-connection factory keeps its shared session.
    private fun getFactories(dataSource: LocalDataSource): Factories = map.getOrPut(dataSource) { Factories() }

    // Registering with the project before init ties the session to project disposal even if init
    // throws.
    private fun <T : DatabaseSession> index(session: T): T {
      Disposer.register(project, session)
      session.init()
      return session
    }
  }

  /**
   * Holds a collection of session factories for a particular [LocalDataSource].
   */
  internal class Factories {

    /**
     * Created eagerly for every data source, even one that never uses single-connection mode.
     */
    private val singleConnection: Factory = SingleConnection(MultiConnection)

    /**
     * Reads the mode on each call, so switching a data source's mode changes which factory later
     * sessions come from; a shared session already made stays in singleConnection.
     */
    fun chooseOneFor(dataSource: LocalDataSource): Factory {
      return if (dataSource.isSingleConnection) singleConnection else MultiConnection
    }
  }

  interface Factory {
    fun instance(project: Project, dataSource: LocalDataSource, title: String): VisibleDatabaseSession
    fun instance(project: Project, dataSource: LocalDataSource, title: String, file: VirtualFile): VisibleDatabaseSession
    fun silentInstance(project: Project, dataSource: LocalDataSource, credentialsStore: DatabaseCredentials?, title: String): DatabaseSession
  }

  /**
   * Gives every session its own NaturalKernel; visible sessions get no credentials store, while
   * silent ones get the caller's.
   */
  private object MultiConnection : Factory {
    override fun instance(project: Project, dataSource: LocalDataSource, title: String): VisibleDatabaseSession =
      VisibleMessageBusSession(project = project,
                               dataSource = dataSource,
                               title = title,
                               kernel = AbstractMessageBusSession.NaturalKernel(project = project,
                                                                                title = title,
                                                                                dataSource = dataSource,
                                                                                credentialsStore = null))

    override fun instance(project: Project, dataSource: LocalDataSource, title: String, file: VirtualFile): VisibleDatabaseSession =
      VisibleMessageBusSession(
        project = project,
        dataSource = dataSource,
        title = title,
        kernel = AbstractMessageBusSession.NaturalKernel(project = project,
                                                         title = title,
                                                         dataSource = dataSource,
                                                         credentialsStore = null),
        file = file)

    override fun silentInstance(project: Project,
                                dataSource: LocalDataSource,
                                credentialsStore: DatabaseCredentials?,
                                title: String): DatabaseSession =
      MessageBusSession(project = project,
                        dataSource = dataSource,
                        title = title,
                        kernel = AbstractMessageBusSession.NaturalKernel(project = project,
                                                                         title = title,
                                                                         dataSource = dataSource,
                                                                         credentialsStore = credentialsStore))
  }

  /**
   * Shares one silent session among all sessions created for a data source.
   */
  internal class SingleConnection(private val honestFactory: Factory) : Factory {

    /**
     * Null until the first session is requested; afterwards every instance and silentInstance call
     * wraps this same session.
     */
    internal var session: DatabaseSession? = null

    override fun instance(project: Project, dataSource: LocalDataSource, title: String): VisibleDatabaseSession =
      VisibleMessageBusSession(project = project,
                               dataSource = dataSource,
                               title = title,
                               kernel = AbstractMessageBusSession.WrapperKernel(session(project, dataSource, null, title)))

    override fun instance(project: Project, dataSource: LocalDataSource, title: String, file: VirtualFile): VisibleDatabaseSession =
      VisibleMessageBusSession(project = project,
                               dataSource = dataSource,
                               title = title,
                               kernel = AbstractMessageBusSession.WrapperKernel(session(project, dataSource, null, title)),
                               file = file)

    override fun silentInstance(project: Project,
                                dataSource: LocalDataSource,
                                credentialsStore: DatabaseCredentials?,
                                title: String): DatabaseSession =
      MessageBusSession(project = project,
                        dataSource = dataSource,
                        title = title,
                        kernel = AbstractMessageBusSession.WrapperKernel(session(project, dataSource, credentialsStore, title)))

    /**
     * Only the first caller's credentials store and title reach the shared session; later callers'
     * values are ignored while it exists.
     */
    private fun session(project: Project,
                        dataSource: LocalDataSource,
                        credentialsStore: DatabaseCredentials?,
                        title: String): DatabaseSession {
      ApplicationManager.getApplication().assertIsDispatchThread()
      val s = this.session
      if (s == null) {
        this.session = honestFactory.silentInstance(project, dataSource, credentialsStore, title)
        // Registers a disposal hook on the shared session itself, so the hook runs when that
        // session is disposed.
        Disposer.register(this.session!!, DatabaseSessionManagerSingleConnectionSessionClosure(this))
      }
      return this.session!!
    }
  }

  class Facade(
    val dataSource: LocalDataSource,
    private val credentialsStore: DatabaseCredentials?,
    private val project: Project,
    private val path: SearchPath? = null,
    private val handler: ErrorHandler? = null,
    private val department: DatabaseDepartment
  ) {

    /**
     * Shared by all facades, so the single-session router's thread-local slot is common to every
     * Facade on a thread.
     */
    private companion object {
      val routers: Routers = Routers(MultipleSessionsRouter, SingleSessionRouter())
    }

    /**
     * The reference starts at 1 here, so a nested runSync or connect on the same thread takes it
     * to 2 and its close only brings it back to 1, leaving the router entry for this call's
     * finally to remove.
     */
    fun <T> runAsync(work: (DatabaseConnection) -> T): CompletionStage<T> {
      val f = CompletableFuture<T>()
      return perform(f) { reference ->
        val r = ConnectionReference(reference)
        r.referenced += 1
        // Saving the reference makes it the current connection for this thread in
        // single-connection mode; in multi-connection mode save and remove do nothing.
        val router = routers.choose(dataSource)
        router.save(r)
        try {
          compute(work, reference.connection, reference.context)
        }
        finally {
          router.remove()
        }
      }
    }

    /**
     * The guard returned by connection() is closed by use, even when work throws.
     */
    fun <T> runSync(work: (DatabaseConnection) -> T): T {
      return connection().use { guard -> compute(work, guard.get().connection, guard.get().context) }
    }

    /**
     * The returned ref holds infoRef, so closing it can release the underlying connection
     * reference.
     */
    @Throws(Exception::class)
    fun connect(): GuardedRef<DatabaseConnection> {
      val infoRef = connection()
      return DatabaseSessionManagerFacadeConnectClosure(infoRef, infoRef.get().connection)
    }

    /**
     * Reuses the thread's current connection when one exists, after checking the requested search
     * path fits it; otherwise it blocks until a new request delivers a connection.
     */
    private fun connection(): GuardedRef<ConnectionInfo> {
      val router = routers.choose(dataSource)
      val current = router.current
      if (current != null) {
        checkBounds(current.resource)
        return Lockpick(current, router)
      }
      // One count for the held connection: the latch is given both to the request closure and to
      // the reference, and the last Lockpick close counts it down.
      val latch = CountDownLatch(1)
      val emptyFuture = CompletableFuture<ConnectionInfo>()
      val resultFuture = CompletableFuture<ConnectionInfo>()
      // Failures of the request future are passed on to resultFuture through this closure, so the
      // get below does not wait forever when perform fails the request.
      emptyFuture.exceptionally(DatabaseSessionManagerFacadeConnectionClosure(resultFuture))
      perform(emptyFuture, DatabaseSessionManagerFacadeConnectionClosure2(resultFuture, latch))
      try {
        // Blocks the calling thread until the request closure supplies the connection or the
        // failure arrives.
        val result: ConnectionInfo = resultFuture.get()
        val ref = ConnectionReference(result, latch)
        router.save(ref)
        return Lockpick(ref, router)
      }
      catch (e: ExecutionException) {
        // Unwraps the real failure; a missing cause becomes a ProcessCanceledException.
        val problem = e.cause ?: ProcessCanceledException()
        throw problem
      }
    }

    /**
     * Completes future with ProcessCanceledException when setup throws or no job was submitted;
     * completeExceptionally does nothing if future has already completed.
     */
    private fun <T> perform(future: CompletableFuture<T>, work: (ConnectionInfo) -> T): CompletableFuture<T> {
      var submitted: Boolean
      // The atomic holder lets the catch block reach a client that was created before the failure.
      val tempClient = AtomicReference<DatabaseSessionClient<DatabaseSession>?>(null)
      try {
        val newClient = client()
        tempClient.set(newClient)
        val auditor = TemporaryAuditor(future, newClient, handler)
        newClient.messageBus.addAuditor(auditor)
        newClient.messageBus.dataProducer.processRequest(
          DatabaseSessionManagerFacadePerformClosure(auditor, future, work, tempClient, newClient))
        // Read straight after processRequest, so it only reflects a jobSubmitted call made before
        // processRequest returned.
        submitted = auditor.submitted
      }
      catch (e: Throwable) {
        // Disposes the half-built client, fails the future, then rethrows the original error to
        // the caller.
        tempClient.get()?.let { Disposer.dispose(it) }
        future.completeExceptionally(ProcessCanceledException())
        throw e
      }
      if (!submitted) {
        tempClient.get()?.let { Disposer.dispose(it) }
        future.completeExceptionally(ProcessCanceledException())
      }
      return future
    }

    /**
     * Only applies when this facade asks for a search path; an outside path on a shared connection
     * is refused rather than switched.
     */
    private fun checkBounds(info: ConnectionInfo) {
      if (path == null) return // Not specified.
      val cp = info.connection.connectionPoint
      val sp = info.context.searchPath
      if (JdbcUrlParserUtil.outOfBounds(cp, sp?.current, path.current)) {
        throw IllegalStateException(
          "Cannot switch a database. The connection is used by another client. Disable the single connection mode and try again")
      }
    }

    /**
     * Each call makes a new temporary client attached to a silent session; TemporaryAuditor
     * disposes it when the job finishes.
     */
    fun client(): DatabaseSessionClient<DatabaseSession> {
      val session = getSilentSession(project, dataSource, credentialsStore, 3)
      val client = TemporaryClient(session, department, path)
      session.attach(client)
      return client
    }

    /**
     * Cancellation exceptions are not reported to the context; any other exception is reported
     * first, and both kinds leave as ProcessCanceledException.
     */
    private fun <T> compute(work: (DatabaseConnection) -> T, connection: DatabaseConnection, context: DataRequest.Context): T {
      try {
        return work(connection)
      }
      catch (e: Exception) {
        if (!AsyncUtil.isCancellation(e)) {
          context.reportException(e, null)
        }
        throw ProcessCanceledException(e)
      }
    }

    internal data class ConnectionInfo(val connection: DatabaseConnection, val context: DataRequest.Context)

    /**
     * referenced is declared in the body, so it is not part of equals, hashCode or copy.
     */
    private data class ConnectionReference(val resource: ConnectionInfo, val engineLatch: CountDownLatch? = null) {
      var referenced = 0
    }

    /**
     * Each Lockpick adds one use on creation and removes one on close; the last close clears the
     * router and releases the latch.
     */
    private class Lockpick(val reference: ConnectionReference, private val router: ConnectionsRouter)
      : GuardedRef<ConnectionInfo>(reference.resource) {

      init {
        reference.referenced += 1
      }

      override fun close(info: ConnectionInfo) {
        reference.referenced -= 1
        if (reference.referenced != 0) return
        // The finally releases the latch even if removing the router entry throws.
        try {
          router.remove()
        }
        finally {
          reference.engineLatch?.countDown()
        }
      }
    }

    private data class Routers(private val multi: MultipleSessionsRouter, private val single: SingleSessionRouter) {
      fun choose(dataSource: LocalDataSource): ConnectionsRouter {
        return if (dataSource.isSingleConnection) single else multi
      }
    }

    /**
     * Never holds a current connection, so in multi-connection mode every connection() call opens
     * its own request.
     */
    private object MultipleSessionsRouter : ConnectionsRouter {

      override val current: ConnectionReference? = null

      override fun save(reference: ConnectionReference) {
      }

      override fun remove() {
      }
    }

    private class SingleSessionRouter : ConnectionsRouter {

      /**
       * Per-thread, so a connection held on one thread is never reused by another.
       */
      private val localRefs = ThreadLocal<ConnectionReference>()

      override val current: ConnectionReference?
        get() = localRefs.get()

      override fun save(reference: ConnectionReference) {
        localRefs.set(reference)
      }

      override fun remove() {
        localRefs.remove()
      }
    }

    private interface ConnectionsRouter {
      val current: ConnectionReference?
      fun save(reference: ConnectionReference)
      fun remove()
    }
  }

  /**
   * Turns message-bus events for one temporary client into the outcome of its future, and disposes
   * the client when the job ends.
   */
  internal class TemporaryAuditor<T>(
    private val stage: CompletableFuture<T>,
    private val client: DatabaseSessionClient<*>,
    private val handler: ErrorHandler?)
    : DataAuditor.Adapter() {

    /**
     * Set by hasErrors; after that, errors are still recorded but no longer fail the stage.
     */
    @Volatile
    private var connected = false

    @Volatile
    private var wasError = false

    var submitted = false

    /**
     * With a handler, the error is kept there and the stage fails with a plain
     * ProcessCanceledException; without one, the message becomes a RuntimeException, else th is
     * used, else cancellation.
     */
    override fun error(context: DataRequest.Context, message: String?, th: Throwable?) {
      if (handler != null) handler.addError(message, th)
      wasError = true
      if (connected) return
      val e = if (handler != null) {
        ProcessCanceledException()
      } else {
        message?.let { RuntimeException(it) } ?: th ?: ProcessCanceledException()
      }
      stage.completeExceptionally(e)
    }

    /**
     * Reports whether any error came before this call, and stops later errors from completing the
     * stage.
     */
    fun hasErrors(): Boolean {
      connected = true // Later errors no longer complete the stage.
      return wasError
    }

    override fun jobSubmitted(request: DataRequest, producer: DataProducer) {
      submitted = true
    }

    /**
     * Fails a stage that is still pending, so a waiting caller is not left blocked, then disposes
     * the client.
     */
    override fun jobFinished(request: DataRequest, producer: DataProducer) {
      if (!stage.isDone) stage.completeExceptionally(ProcessCanceledException())
      Disposer.dispose(client)
    }
  }

  /**
   * Passes its own search path with requests and reports itself ephemeral; it stays active until
   * disposed.
   */
  private class TemporaryClient(
    override val session: DatabaseSession,
    override val department: DatabaseDepartment,
    private val path: SearchPath?)
    : DatabaseSessionClient<DatabaseSession>, DataRequest.CustomSearchPathOwner
  {

    override val title = "Temporary Session Client"

    @Volatile
    private var disposed = false

    // A bus filtered for this client, so auditors added to it see this client's requests.
    override val messageBus = session.messageBus.filterFor(this)

    override val isActive: Boolean
      get() = !disposed

    override fun getSearchPath() = path

    // Transaction state and auto-commit go to the session this client is attached to.
    override fun getCurrentTx(): DataRequest.TxMarker = session.currentTx

    override fun getDisplayName(): String = title

    override fun isEphemeral(): Boolean = true

    override fun setAutoCommit(autoCommit: Boolean) = session.setAutoCommit(autoCommit)

    override fun dispose() {
      disposed = true
    }
  }
}
