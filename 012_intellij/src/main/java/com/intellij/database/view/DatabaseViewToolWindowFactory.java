package com.intellij.database.view;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.ContentFactory;

/**
 * Fills the Database tool window with the project's database tree.
 */
public class DatabaseViewToolWindowFactory implements ToolWindowFactory {
  @Override
  public void createToolWindowContent(Project project, ToolWindow toolWindow) {
    // One content with an empty display name, holding the component of the database view that
    // DatabaseView gives for this project.
    toolWindow.getContentManager().addContent(
      ContentFactory.SERVICE.getInstance().createContent(DatabaseView.getDatabaseView(project).getComponent(), "", false));
  }
}
