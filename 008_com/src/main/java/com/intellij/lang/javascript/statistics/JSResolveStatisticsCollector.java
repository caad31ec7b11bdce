package com.intellij.lang.javascript.statistics;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Counts where resolve found its results: how many resolves each way gave and how many results they gave.
 */
public final class JSResolveStatisticsCollector {
  private static final JSResolveStatisticsCollector INSTANCE = new JSResolveStatisticsCollector();

  /** The ways resolve finds results. */
  public enum ResolveSource { LOCAL, QUALIFIED, SYMBOL, PROCESSED_BY_QNAME, PROCESSED_BY_NAME }

  private final Map<ResolveSource, long[]> myCounts = new EnumMap<>(ResolveSource.class);

  @NotNull
  public static JSResolveStatisticsCollector getInstance() {
    return INSTANCE;
  }

  /** Counts one resolve of the source that gave the number of results. */
  public synchronized void consume(@NotNull ResolveSource source, int results) {
    // Index 0 counts resolves and index 1 sums their results. Two resolves giving 3 and 0 results
    // leave [2, 3].
    long[] counts = myCounts.computeIfAbsent(source, s -> new long[2]);
    counts[0]++;
    counts[1] += results;
  }
}
