package com.intellij.database.console.session

import com.intellij.database.console.client.DatabaseSessionClient
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.model.DasDataSource
import com.intellij.database.util.GuardedRef
import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Function

/**
 * Forgets the project's sessions when the project is disposed.
 */
internal class DatabaseSessionManagerProjectScopedSessionsClosure(private val project: Project) : Disposable {
  /**
   * Without this the project stays a key of projectSessions after disposal.
   */
  override fun dispose() {
    DatabaseSessionManager.projectSessions.remove(project)
  }
}

/**
 * Lets a Kotlin function be passed where a Computable is asked for; each compute call runs the
 * function again.
 */
internal class DatabaseSessionManagerSamComIntellijOpenapiUtilComputableClosure0<T>(private val computable: () -> T) : Computable<T> {
  override fun compute(): T = computable()
}

/**
 * Disposes the sessions of a data source that is removed, and forgets its session factories.
 */
internal class DatabaseSessionManagerProjectSessionsInitClosure(private val sessions: DatabaseSessionManager.ProjectSessions)
  : DataSourceStorage.Listener {
  override fun dataSourceRemoved(dataSource: DasDataSource) {
    // The removal and the disposals run together in the one block handed to onEdt.
    DatabaseSessionManager.onEdt {
      sessions.map.remove(dataSource)
      // filter builds a new list, so disposing a session that drops itself from sessions does not
      // upset the iteration. Sessions that are not AbstractMessageBusSession give null here and
      // are never disposed.
      sessions.sessions.filter { (it as? AbstractMessageBusSession)?.dataSource == dataSource }.forEach { Disposer.dispose(it) }
    }
  }
}

/**
 * Lets the next single-connection session be made anew once the shared one is disposed.
 */
internal class DatabaseSessionManagerSingleConnectionSessionClosure(private val factory: DatabaseSessionManager.SingleConnection) : Disposable {
  override fun dispose() {
    // Clearing the field is what makes the factory build a new session the next time one is asked
    // for.
    factory.session = null
  }
}

/**
 * The connection of a facade, held until closed: closing it releases the connection's guard.
 */
internal class DatabaseSessionManagerFacadeConnectClosure(
  private val infoRef: GuardedRef<DatabaseSessionManager.Facade.ConnectionInfo>,
  connection: DatabaseConnection) : GuardedRef<DatabaseConnection>(connection) {
  override fun close(resource: DatabaseConnection) {
    // Closing does not touch the connection directly; it only closes the ref to the ConnectionInfo
    // it came from.
    infoRef.close()
  }
}

/**
 * Passes a failure to get a connection on to the waiting future.
 */
internal class DatabaseSessionManagerFacadeConnectionClosure(
  private val resultFuture: CompletableFuture<DatabaseSessionManager.Facade.ConnectionInfo>)
  : Function<Throwable, DatabaseSessionManager.Facade.ConnectionInfo?> {
  override fun apply(t: Throwable): DatabaseSessionManager.Facade.ConnectionInfo? {
    // The failure goes only to resultFuture; the null is this handler's own result.
    resultFuture.completeExceptionally(t)
    return null
  }
}

/**
 * Hands the connection over to the waiting future, then holds it (in the engine's request) until the latch is released.
 */
internal class DatabaseSessionManagerFacadeConnectionClosure2(
  private val resultFuture: CompletableFuture<DatabaseSessionManager.Facade.ConnectionInfo>,
  private val latch: CountDownLatch)
  : (DatabaseSessionManager.Facade.ConnectionInfo) -> DatabaseSessionManager.Facade.ConnectionInfo {
  override fun invoke(info: DatabaseSessionManager.Facade.ConnectionInfo): DatabaseSessionManager.Facade.ConnectionInfo {
    // The future must be completed before awaiting. The waiter gets the connection while this
    // thread keeps it held, and awaiting first would block before the hand-over.
    resultFuture.complete(info)
    latch.await()
    return info
  }
}

/**
 * The request a facade sends: on the engine's connection it runs the work (unless connecting failed) and completes the
 * future with its result or its failure.
 */
internal class DatabaseSessionManagerFacadePerformClosure<T>(
  private val auditor: DatabaseSessionManager.TemporaryAuditor<T>,
  private val future: CompletableFuture<T>,
  private val work: (DatabaseSessionManager.Facade.ConnectionInfo) -> T,
  private val tempClient: AtomicReference<DatabaseSessionClient<DatabaseSession>?>,
  newClient: DatabaseSessionClient<DatabaseSession>) : DataRequest.RawRequest(newClient) {
  override fun processRaw(context: DataRequest.Context, connection: DatabaseConnection) {
    // From here on the temporary client is the request's: the auditor disposes it when the request ends.
    tempClient.set(null)
    // After a failed connect the work never runs, and the caller sees a cancellation instead.
    if (auditor.hasErrors()) {
      future.completeExceptionally(ProcessCanceledException())
      return
    }
    try {
      // Any Throwable from the work ends up in the future, so the future is always completed and
      // nothing from the work escapes processRaw.
      future.complete(work(DatabaseSessionManager.Facade.ConnectionInfo(connection, context)))
    }
    catch (e: Throwable) {
      future.completeExceptionally(e)
    }
  }
}
