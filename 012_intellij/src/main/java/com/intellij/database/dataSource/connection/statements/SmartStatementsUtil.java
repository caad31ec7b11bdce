package com.intellij.database.dataSource.connection.statements;

import com.intellij.util.Consumer;
import kotlin.Unit;
import org.jetbrains.annotations.NotNull;

public final class SmartStatementsUtil {
  /**
   * Walks the results without reading them.
   */
  static final ResultsProcessor<Unit> SKIP = producer -> {
    // Uses advance, not advanceSafe, so a failure while skipping reaches the caller.
    while (producer.advance()) {
    }
    return Unit.INSTANCE;
  };

  private SmartStatementsUtil() {
  }

  /**
   * A processor that hands the producer to the consumer.
   */
  @NotNull
  public static ResultsProcessor<Unit> consumer(@NotNull Consumer<? super ResultsProducer> consumer) {
    // The consumer decides how far to walk; the statement behind the producer is closed afterwards
    // either way.
    return producer -> {
      consumer.consume(producer);
      return Unit.INSTANCE;
    };
  }
}
