package com.intellij.database.console.client

import com.intellij.database.console.session.VisibleDatabaseSession

/**
 * A client that runs scripts typed by the user in a session (a console).
 */
interface DatabaseScriptingSessionClient : DatabaseSessionClient<VisibleDatabaseSession>
