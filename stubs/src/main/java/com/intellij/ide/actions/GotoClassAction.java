// Stand-in for the host IDE's platform: Navigate | Class (action GotoClass): the name typed (an input dialog; the start reads it
// from the standard input) is looked up by the registered class contributors (gotoClassContributor): the names that start with
// it (case ignored) and the items each names, shown as the list would show them: name, location and where the item is.
package com.intellij.ide.actions;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class GotoClassAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    String pattern = Messages.showInputDialog(project, "Enter class name:", "Go to Class", null);
    if (pattern == null) return;
    // Prints the matches to standard output and opens none of them, unlike the platform's action,
    // which shows a popup list and navigates to the chosen item.
    for (String line : find(project, pattern)) System.out.println("  " + line);
  }

  /** The items the contributors give for the names starting with the pattern: "Name (location) file:offset". */
  public static List<String> find(Project project, String pattern) {
    List<String> result = new ArrayList<>();
    for (ChooseByNameContributor contributor : ChooseByNameContributor.CLASS_EP_NAME.getExtensionList()) {
      TreeSet<String> names = new TreeSet<>();
      for (String name : contributor.getNames(project, false)) {
        if (name.toLowerCase().startsWith(pattern.toLowerCase())) names.add(name);
      }
      for (String name : names) {
        for (NavigationItem item : contributor.getItemsByName(name, pattern, project, false)) {
          ItemPresentation presentation = item.getPresentation();
          String text = presentation == null ? item.getName() : presentation.getPresentableText();
          String location = presentation == null ? null : presentation.getLocationString();
          String where = item instanceof PsiElement && ((PsiElement)item).getContainingFile() != null
                         ? " " + ((PsiElement)item).getContainingFile().getName() + ":" + ((PsiElement)item).getTextOffset() : "";
          result.add(text + (location == null ? "" : " (" + location + ")") + where);
        }
      }
    }
    return result;
  }
}
