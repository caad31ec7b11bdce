// Stand-in for the host's JDBC access library (dekaf): a session on one connection.
package org.jetbrains.dekaf.core;

public interface DBSession extends DBTransaction {
  /**
   * Runs the block in a transaction of this session: committed when it ends, rolled back when it throws.
   */
  Object inTransaction(InSession block);

  /**
   * A service of the session's driver by its name: "jdbc-connection" is the JDBC connection; null for any other.
   */
  default <I> I getSpecificService(Class<I> serviceClass, String serviceName) {
    return "jdbc-connection".equals(serviceName) && serviceClass.isInstance(getConnection()) ? serviceClass.cast(getConnection()) : null;
  }
}
