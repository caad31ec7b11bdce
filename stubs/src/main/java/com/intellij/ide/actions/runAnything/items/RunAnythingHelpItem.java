// Stand-in for the host IDE's platform: a line of the Run Anything help: the placeholder shown, the command, its description and icon.
package com.intellij.ide.actions.runAnything.items;

import javax.swing.Icon;

public class RunAnythingHelpItem {
  private final String myPlaceholder;
  private final String myCommand;
  private final String myDescription;
  private final Icon myIcon;

  public RunAnythingHelpItem(String placeholder, String command, String description, Icon icon) {
    myPlaceholder = placeholder;
    myCommand = command;
    myDescription = description;
    myIcon = icon;
  }

  public String getPlaceholder() { return myPlaceholder; }

  public String getCommand() { return myCommand; }

  public String getDescription() { return myDescription; }

  public Icon getIcon() { return myIcon; }
}
