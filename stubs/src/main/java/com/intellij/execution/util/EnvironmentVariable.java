// Stand-in for the host IDE's platform: a row of an environment variables' table.
package com.intellij.execution.util;

public class EnvironmentVariable {
  private String myName;
  private String myValue;
  private final boolean myReadOnly;

  public EnvironmentVariable(String name, String value, boolean readOnly) {
    myName = name;
    myValue = value;
    myReadOnly = readOnly;
  }

  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public String getValue() {
    return myValue;
  }

  public void setValue(String value) {
    myValue = value;
  }

  public boolean isReadOnly() {
    return myReadOnly;
  }
}
