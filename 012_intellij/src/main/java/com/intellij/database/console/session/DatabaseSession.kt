package com.intellij.database.console.session

import com.intellij.database.DataBus
import com.intellij.database.console.client.DatabaseSessionClient
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.run.session.Session

/**
 * A session of a data source: one engine (one connection at a time) that runs the requests of the clients attached to it.
 */
interface DatabaseSession : Session {
  /**
   * The bus the session's engine takes requests from and tells what they give on.
   */
  val messageBus: DataBus.Consuming

  /**
   * The transaction the requests of the session run in: auto-commit, or a transaction started by the first statement.
   */
  val currentTx: DataRequest.TxMarker

  /**
   * In AbstractMessageBusSession this replaces currentTx with the initial marker of the new mode.
   */
  fun setAutoCommit(autoCommit: Boolean)

  /**
   * Called once the session is registered (parented to its project).
   */
  fun init()

  /**
   * Attaches the client: it is disposed with the session.
   */
  fun attach(client: DatabaseSessionClient<*>)
}

/**
 * A session the user sees (in the Services view, behind a console).
 */
interface VisibleDatabaseSession : DatabaseSession {
  /**
   * The view of the session (its console), created when first asked for.
   */
  val view: DatabaseSessionView

  /**
   * The data source the session runs its requests against.
   */
  val target: LocalDataSource

  /**
   * Whether no request of the session is running.
   */
  val isIdle: Boolean

  /**
   * The clients attached to the session.
   */
  val clients: Array<DatabaseSessionClient<*>>

  /**
   * In AbstractMessageBusSession this is the title, else the data source's name.
   */
  val displayName: String
}
