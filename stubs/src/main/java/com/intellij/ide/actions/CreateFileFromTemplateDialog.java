// Stand-in for the host IDE's platform: the "new file" dialog (a name and a kind). No window here: the kind is chosen as the
// headless choice dialogs answer (the first when there is one kind, else Messages.showChooseDialog), the name as an input dialog.
package com.intellij.ide.actions;

import com.intellij.openapi.ui.Messages;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class CreateFileFromTemplateDialog {
  private CreateFileFromTemplateDialog() { }

  public static Builder createDialog(com.intellij.openapi.project.Project project) {
    return new Builder();
  }

  public static class Builder {
    private String myTitle = "New File";
    private final List<String[]> myKinds = new ArrayList<>();

    public Builder setTitle(String title) {
      myTitle = title;
      return this;
    }

    /** A kind the user may pick: its name and the template the file is made from. */
    public Builder addKind(String kind, Icon icon, String templateName) {
      myKinds.add(new String[]{kind, templateName});
      return this;
    }

    public String getTitle() { return myTitle; }

    /** The name typed and the template of the kind chosen, or null when cancelled. */
    public String[] show() {
      if (myKinds.isEmpty()) return null;
      int kind = 0;
      if (myKinds.size() > 1) {
        String[] names = myKinds.stream().map(k -> k[0]).toArray(String[]::new);
        StringBuilder choices = new StringBuilder("Kind:");
        for (int i = 0; i < names.length; i++) choices.append(i == 0 ? " " : ", ").append(i).append(": ").append(names[i]);
        kind = Messages.showChooseDialog(choices.toString(), myTitle, names, names[0], null);
        if (kind < 0) return null;
      }
      String name = Messages.showInputDialog("Name:", myTitle, null, null, null);
      return name == null || name.trim().isEmpty() ? null : new String[]{name.trim(), myKinds.get(kind)[1]};
    }
  }
}
