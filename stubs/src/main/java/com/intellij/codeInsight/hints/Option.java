// Stand-in for the host IDE's platform: an on/off option of a parameter hints provider, shown in its settings.
package com.intellij.codeInsight.hints;

public class Option {
  private final String myId;
  private final String myName;
  private boolean myValue;

  public Option(String id, String name, boolean defaultValue) {
    myId = id;
    myName = name;
    myValue = defaultValue;
  }

  public String getId() { return myId; }

  public String getName() { return myName; }

  public boolean get() { return myValue; }

  public void set(boolean value) { myValue = value; }
}
