// Stand-in for the host IDE's platform: base of searchers that hand all they find to the consumer (processQuery).
package com.intellij.openapi.application;

import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

public abstract class QueryExecutorBase<Result, Params> implements QueryExecutor<Result, Params> {
  private final boolean myRequireReadAction;

  protected QueryExecutorBase(boolean requireReadAction) { myRequireReadAction = requireReadAction; }

  public abstract void processQuery(Params queryParameters, Processor<? super Result> consumer);

  /** Runs processQuery; the consumer's false stops the search. */
  @Override
  public final boolean execute(Params queryParameters, Processor<? super Result> consumer) {
    // Ignores myRequireReadAction; the host would take a read action.
    boolean[] stopped = {false};
    processQuery(queryParameters, r -> {
      if (stopped[0]) return false;
      if (!consumer.process(r)) stopped[0] = true;
      return !stopped[0];
    });
    return !stopped[0];
  }
}
