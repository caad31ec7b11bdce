// Stand-in for the host IDE's platform: an entry of the usage statistics (how often a value was chosen in a context).
package com.intellij.psi.statistics;

public class StatisticsInfo {
  private final String myContext;
  private final String myValue;

  public StatisticsInfo(String context, String value) {
    myContext = context;
    myValue = value;
  }

  public String getContext() { return myContext; }

  public String getValue() { return myValue; }
}
