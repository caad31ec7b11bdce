package com.intellij.database.console.session

import com.intellij.database.DataBus
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.console.JdbcEngine
import com.intellij.database.console.client.DatabaseSessionClient
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.run.ConsoleRunConfiguration
import com.intellij.database.datagrid.DataAuditor
import com.intellij.database.datagrid.DataProducer
import com.intellij.database.util.DbSqlUtil
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.openapi.Disposable
import com.intellij.sql.psi.SqlLanguage
import java.util.concurrent.atomic.AtomicInteger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.ContainerUtil

/**
 * A session whose requests go over a data bus to an engine; the [kernel] holds the bus (its own engine, or another session's).
 */
abstract class AbstractMessageBusSession(val project: Project,
                                         val dataSource: LocalDataSource,
                                         val title: String,
                                         private val kernel: Kernel) : DatabaseSession {
  /**
   * This is a concurrent list because clients leave it from their own dispose callbacks while
   * clients is read.
   */
  private val attached = ContainerUtil.createConcurrentList<DatabaseSessionClient<*>>()
  /**
   * Jobs submitted minus jobs finished on the bus; the session is idle at zero or below.
   */
  private val running = AtomicInteger()

  @Volatile
  override var currentTx: DataRequest.TxMarker = DataRequest.getInitialTxMarker(dataSource.isAutoCommit)
    protected set

  override val messageBus: DataBus.Consuming
    get() = kernel.messageBus

  override fun setAutoCommit(autoCommit: Boolean) {
    // Switching the mode drops the current transaction marker for the initial one of that mode.
    currentTx = DataRequest.getInitialTxMarker(autoCommit)
  }

  override fun init() {
    // The kernel goes with the session. A NaturalKernel terminates its engine; a WrapperKernel
    // leaves the other session's bus alone.
    Disposer.register(this, kernel)
    // With a WrapperKernel the bus is shared, so jobs of the owning session count here as well.
    messageBus.addAuditor(object : DataAuditor {
      override fun jobSubmitted(request: DataRequest, producer: DataProducer) {
        running.incrementAndGet()
      }

      override fun jobFinished(request: DataRequest, producer: DataProducer) {
        running.decrementAndGet()
      }
    })
  }

  override fun attach(client: DatabaseSessionClient<*>) {
    attached.add(client)
    Disposer.register(this, client)
    // A disposed client leaves the list, so clients lists only undisposed ones.
    Disposer.register(client, Disposable { attached.remove(client) })
  }

  override fun dispose() {
    attached.clear()
  }

  val target: LocalDataSource
    get() = dataSource

  val isIdle: Boolean
    get() = running.get() <= 0

  val clients: Array<DatabaseSessionClient<*>>
    get() = attached.toTypedArray()

  val displayName: String
    get() = toString()

  /**
   * An empty title falls back to the data source's name.
   */
  override fun toString(): String = title.ifEmpty { dataSource.name }

  /**
   * Where a session's requests go.
   */
  interface Kernel : Disposable {
    val messageBus: DataBus.Consuming
  }

  /**
   * A session's own engine on its own bus; connections ask the credentials store given (else the application's).
   */
  class NaturalKernel(project: Project, title: String, dataSource: LocalDataSource, credentialsStore: DatabaseCredentials?) : Kernel {
    private val bus = DataBus()
    private val engine: JdbcEngine
    override val messageBus: DataBus.Consuming = bus.consuming()

    init {
      // A configuration is made only for a given credentials store. With none, the engine gets
      // null.
      val configuration = credentialsStore?.let { store ->
        ConsoleRunConfiguration.newConfiguration(project).also { it.CREDENTIALS = store }
      }
      engine = JdbcEngine(project, bus.producing(), dataSource, configuration)
      // The engine writes to the bus and also produces the data it carries.
      bus.setDataProducer(engine)
    }

    override fun dispose() {
      engine.terminate()
    }
  }

  /**
   * The bus of another session (the one session of a single-connection data source), which stays its owner's.
   */
  class WrapperKernel(private val session: DatabaseSession) : Kernel {
    override val messageBus: DataBus.Consuming
      get() = session.messageBus

    /**
     * Nothing is disposed here: the bus stays with the session that owns it.
     */
    override fun dispose() {
    }
  }
}

/**
 * A session no view shows (for the tools that read or change a database on their own).
 */
class MessageBusSession(project: Project, dataSource: LocalDataSource, title: String, kernel: AbstractMessageBusSession.Kernel)
  : AbstractMessageBusSession(project, dataSource, title, kernel)

/**
 * A session shown to the user; [file] is the console file it was opened for, if any.
 */
class VisibleMessageBusSession(project: Project, dataSource: LocalDataSource, title: String, kernel: AbstractMessageBusSession.Kernel, val file: VirtualFile? = null)
  : AbstractMessageBusSession(project, dataSource, title, kernel), VisibleDatabaseSession {
  /**
   * The console is built on first access and disposed with the session.
   */
  override val view: DatabaseSessionView by lazy {
    // The data source's SQL dialect is used, else generic SQL.
    val console = LanguageConsoleImpl(project, toString(), DbSqlUtil.getSqlDialect(dataSource) ?: SqlLanguage.INSTANCE)
    DatabaseSessionView(console, this, messageBus).also { Disposer.register(this, it) }
  }
}
