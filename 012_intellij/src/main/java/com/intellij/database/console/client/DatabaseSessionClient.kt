package com.intellij.database.console.client

import com.intellij.database.DataBus
import com.intellij.database.console.session.DatabaseSession
import com.intellij.database.dataSource.connection.DatabaseDepartment
import com.intellij.database.datagrid.DataRequest

/**
 * A user of a session (a console, a grid, a temporary caller): its requests run in the session, on behalf of its department,
 * and what they give comes back on its filtered [messageBus].
 */
interface DatabaseSessionClient<S : DatabaseSession> : DataRequest.OwnerEx {
  /**
   * Once attached, the client is disposed together with this session.
   */
  val session: S
  val department: DatabaseDepartment
  val title: String
  /**
   * Results of the client's own requests arrive here.
   */
  val messageBus: DataBus.Consuming

  /**
   * Whether the client still takes part (it is not disposed).
   */
  val isActive: Boolean
}
