// Stand-in for the host IDE's platform: thread-safe collections whose elements are equal as a strategy tells.
package com.intellij.concurrency;

import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.HashingStrategy;

import java.util.Collections;
import java.util.Set;

public final class ConcurrentCollectionFactory {
  private ConcurrentCollectionFactory() {
  }

  public static <T> Set<T> createConcurrentSet(HashingStrategy<T> strategy) {
    return Collections.synchronizedSet(ContainerUtil.newTroveSet(strategy));
  }
}
