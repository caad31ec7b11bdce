// Stand-in for the host's JDBC access library (dekaf): a session on one connection.
package org.jetbrains.dekaf.core;

public interface DBSession extends DBTransaction {
  /**
   * Runs the block in a transaction of this session: committed when it ends, rolled back when it throws.
   */
  Object inTransaction(InSession block);
}
