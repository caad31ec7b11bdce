package com.intellij.database.dataSource.connection.statements;

import com.intellij.util.ThrowableConsumer;
import com.intellij.util.ThrowableConvertor;
import kotlin.Unit;
import org.jetbrains.annotations.NotNull;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The usual ways to read the results of a statement.
 */
public final class StandardResultsProcessors {
  /**
   * The current result set (null for an update count).
   */
  public static final ResultsProducer.Processor<ResultSet> RESULT_SET = new ResultsProducer.Processor<ResultSet>() {
    @Override
    public ResultSet results(@NotNull ResultSet resultSet, int index) {
      // The result set is passed on as it is. An update count gives null, so callers can tell the
      // two apart and skip update counts.
      return resultSet;
    }

    @Override
    public ResultSet updateCount(int count, int index) {
      return null;
    }
  };

  private StandardResultsProcessors() {
  }

  /**
   * The current update count; a result set gives the default.
   */
  @NotNull
  public static ResultsProducer.Processor<Integer> updateCount(int defaultValue) {
    return new ResultsProducer.Processor<Integer>() {
      @Override
      public Integer results(@NotNull ResultSet resultSet, int index) {
        // A result set in place of an update count yields the default value given to updateCount.
        return defaultValue;
      }

      @Override
      public Integer updateCount(int count, int index) {
        return count;
      }
    };
  }

  /**
   * Hands the first result set to the consumer.
   */
  @NotNull
  public static ResultsProcessor<Unit> results(@NotNull ThrowableConsumer<ResultSet, ? extends Exception> consumer) {
    return producer -> {
      // Stops at the first result set and does not advance past it. When the statement gives only
      // update counts, the consumer is never called.
      ResultSet rs = firstResultSet(producer);
      if (rs != null) consumer.consume(rs);
      return Unit.INSTANCE;
    };
  }

  /**
   * Hands every result set to the consumer, in order.
   */
  @NotNull
  public static ResultsProcessor<Unit> allResults(@NotNull ThrowableConsumer<ResultSet, ? extends Exception> consumer) {
    return producer -> {
      // Walks every result. Update counts map to null through RESULT_SET and are skipped.
      while (producer.advance()) {
        ResultSet rs = producer.processCurrent(RESULT_SET);
        if (rs != null) consumer.consume(rs);
      }
      return Unit.INSTANCE;
    };
  }

  /**
   * The first result set, converted; null when the statement gave none.
   */
  @NotNull
  public static <T, E extends Throwable> ResultsProcessor<T> throwableResultsTransformer(@NotNull ThrowableConvertor<ResultSet, T, E> convertor) {
    return producer -> {
      ResultSet rs = firstResultSet(producer);
      // No result set gives null. A convertor may also return null, so a null result does not by
      // itself mean there was no result set.
      if (rs == null) return null;
      try {
        return convertor.convert(rs);
      }
      catch (Exception | Error e) {
        throw e;
      }
      catch (Throwable e) {
        throw new SmartStatements.Failure(e);
      }
    };
  }

  /**
   * The first result set, converted; the fallback when the conversion fails or there is no result set.
   */
  @NotNull
  public static <T, E extends Throwable> ResultsProcessor<T> throwableResultsTransformer(@NotNull ThrowableConvertor<ResultSet, T, E> convertor,
                                                                                        T fallback) {
    ResultsProcessor<T> processor = throwableResultsTransformer(convertor);
    return producer -> {
      try {
        T result = processor.process(producer);
        // A null result, from a missing result set or from the convertor, also gives the fallback.
        return result == null ? fallback : result;
      }
      catch (Exception e) {
        // Only Exceptions are caught here, so Errors still propagate.
        return fallback;
      }
    };
  }

  /**
   * The values of the named column in the first result set.
   */
  @NotNull
  public static ResultsProcessor<List<String>> listOfStrings(@NotNull String column) {
    return producer -> {
      List<String> result = new ArrayList<>();
      ResultSet rs = firstResultSet(producer);
      while (rs != null && rs.next()) {
        result.add(rs.getString(column));
      }
      return result;
    };
  }

  /**
   * The value of an out parameter of a call, read once its results are walked.
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public static <T> ResultsProcessor<T> parameterRetriever(int position) {
    return producer -> {
      // Every result is consumed before the out parameter is read, as JDBC expects for callable
      // statements. The producer must be a SmartStatements.Producer over a CallableStatement, or
      // the casts below throw ClassCastException.
      while (producer.advance()) {
      }
      return (T)((CallableStatement)((SmartStatements.Producer)producer).getStatement()).getObject(position);
    };
  }

  /**
   * Leaves the producer positioned on the result set it returns.
   */
  private static ResultSet firstResultSet(@NotNull ResultsProducer producer) {
    while (producer.advance()) {
      ResultSet rs = producer.processCurrent(RESULT_SET);
      if (rs != null) return rs;
    }
    return null;
  }
}
