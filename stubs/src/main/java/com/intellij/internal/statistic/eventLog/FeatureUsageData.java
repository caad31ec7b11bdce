// Stand-in for the host IDE's platform: the extra data of a usage (name and value pairs).
package com.intellij.internal.statistic.eventLog;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FeatureUsageData {
  private final Map<String, Object> myData = new LinkedHashMap<>();

  public FeatureUsageData addData(String key, String value) {
    myData.put(key, value);
    return this;
  }

  public Map<String, Object> build() { return new LinkedHashMap<>(myData); }

  @Override public boolean equals(Object o) { return o instanceof FeatureUsageData && ((FeatureUsageData)o).myData.equals(myData); }
  @Override public int hashCode() { return myData.hashCode(); }
  @Override public String toString() { return myData.toString(); }
}
