// Stand-in for the host IDE's platform: a quick list: a named list of actions (ids; "-" a separator) shown as a popup.
package com.intellij.openapi.actionSystem.ex;

public class QuickList {
  public static final String SEPARATOR_ID = "-";
  private final String myName;
  private final String myDescription;
  private final String[] myActionIds;

  public QuickList(String name, String description, String[] actionIds) {
    myName = name;
    myDescription = description;
    myActionIds = actionIds;
  }

  public String getName() { return myName; }
  public String getDescription() { return myDescription; }
  public String[] getActionIds() { return myActionIds; }

  @Override
  public String toString() { return "QuickList " + myName; }
}
