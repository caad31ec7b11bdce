// Stand-in for the host IDE's platform: one searcher of a query (a references search, ...): gives the consumer what it finds;
// false when the consumer stopped it.
package com.intellij.util;

public interface QueryExecutor<Result, Param> {
  boolean execute(Param queryParameters, Processor<? super Result> consumer);
}
