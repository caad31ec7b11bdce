// Stand-in for the host's JDBC access library (dekaf): a block run with a session.
package org.jetbrains.dekaf.core;

public interface InSession {
  Object run(DBSession session) throws Throwable;
}
