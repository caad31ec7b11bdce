// Stand-in for the host's JDBC access library (dekaf): runs one query with its parameters.
package org.jetbrains.dekaf.core;

import java.util.function.Consumer;

public interface DBQueryRunner<S> {
  /**
   * Values for the query's remaining {@code ?} placeholders, in order.
   */
  DBQueryRunner<S> withParams(Object... params);

  S run();

  /**
   * Hands the rows of a list query to the consumer, reading at most packLimit rows at a time.
   */
  <R> void forEachByPack(int packLimit, Consumer<? super R> consumer);
}
