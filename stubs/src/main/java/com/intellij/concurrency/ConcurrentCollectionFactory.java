// Stand-in for the host IDE's platform: thread-safe collections whose elements are equal as a strategy tells.
package com.intellij.concurrency;

import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.HashingStrategy;

import java.util.Collections;
import java.util.Set;

public final class ConcurrentCollectionFactory {
  private ConcurrentCollectionFactory() {
  }

  /** A thread-safe map whose keys are equal as the strategy tells. */
  public static <K, V> java.util.concurrent.ConcurrentMap<K, V> createMap(HashingStrategy<? super K> strategy) {
    return ContainerUtil.createConcurrentWeakKeyWeakValueMap(strategy);
  }

  public static <T> Set<T> createConcurrentSet(HashingStrategy<T> strategy) {
    return Collections.synchronizedSet(ContainerUtil.newTroveSet(strategy));
  }
}
