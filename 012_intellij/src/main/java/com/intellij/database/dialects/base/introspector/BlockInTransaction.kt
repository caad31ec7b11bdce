/*
 * Adapts a function to InSession: run hands the session to block and returns its result.
 */
package com.intellij.database.dialects.base.introspector

import org.jetbrains.dekaf.core.DBSession
import org.jetbrains.dekaf.core.InSession

private class BlockInTransaction(val block: (DBSession) -> Any?) : InSession {
  @Throws(Throwable::class) override fun run(session: DBSession) = block(session)
}
