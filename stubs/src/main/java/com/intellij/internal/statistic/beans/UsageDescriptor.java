// Stand-in for the host IDE's platform: one usage a statistics collector reports: a key, a count and extra data; two with the
// same key, count and data are one.
package com.intellij.internal.statistic.beans;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;

import java.util.Objects;

public final class UsageDescriptor {
  private final String myKey;
  private final int myValue;
  private final FeatureUsageData myData;

  public UsageDescriptor(String key) { this(key, 1); }

  public UsageDescriptor(String key, int value) { this(key, value, null); }

  public UsageDescriptor(String key, int value, FeatureUsageData data) {
    myKey = key;
    myValue = value;
    myData = data;
  }

  public String getKey() { return myKey; }
  public int getValue() { return myValue; }
  public FeatureUsageData getData() { return myData; }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UsageDescriptor)) return false;
    UsageDescriptor other = (UsageDescriptor)o;
    return myKey.equals(other.myKey) && myValue == other.myValue && Objects.equals(myData, other.myData);
  }

  @Override public int hashCode() { return Objects.hash(myKey, myValue, myData); }
  @Override public String toString() { return myKey + "=" + myValue + (myData == null ? "" : " " + myData); }
}
