// Stand-in for the host IDE's platform: the results of a search, found when asked for.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface Query<Result> {
  /** Gives the processor each result until it returns false (then false). */
  boolean forEach(Processor<? super Result> processor);

  default Result[] toArray(Result[] a) {
    return findAll().toArray(a);
  }

  /** The first result, or null. */
  default Result findFirst() {
    List<Result> result = new ArrayList<>();
    forEach(r -> { result.add(r); return false; });
    return result.isEmpty() ? null : result.get(0);
  }

  default Collection<Result> findAll() {
    List<Result> result = new ArrayList<>();
    forEach(r -> { if (!result.contains(r)) result.add(r); return true; });
    return result;
  }
}
