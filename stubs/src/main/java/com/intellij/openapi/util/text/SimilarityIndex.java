// Stand-in for the host IDE's platform: how alike two texts are, by the runs of 4 bytes they share (a score from 0 to 10000).
package com.intellij.openapi.util.text;

import java.util.HashMap;
import java.util.Map;

public final class SimilarityIndex {
  private static final int SHINGLE = 4;
  private final Map<Integer, Integer> myCounts = new HashMap<>();
  private final int myTotal;

  public SimilarityIndex(byte[] bytes) {
    int total = 0;
    for (int i = 0; i + SHINGLE <= bytes.length; i++) {
      int key = (bytes[i] & 0xff) << 24 | (bytes[i + 1] & 0xff) << 16 | (bytes[i + 2] & 0xff) << 8 | bytes[i + 3] & 0xff;
      myCounts.merge(key, 1, Integer::sum);
      total++;
    }
    myTotal = total;
  }

  /** 10000 for texts of the same runs, 0 for texts sharing none. */
  public int score(SimilarityIndex other) {
    if (myTotal == 0 && other.myTotal == 0) return 10000;
    long common = 0;
    for (Map.Entry<Integer, Integer> entry : myCounts.entrySet()) {
      Integer count = other.myCounts.get(entry.getKey());
      if (count != null) common += Math.min(count, entry.getValue());
    }
    return (int)(common * 2 * 10000 / (myTotal + other.myTotal));
  }
}
