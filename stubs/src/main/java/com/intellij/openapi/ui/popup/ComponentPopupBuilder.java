// Stand-in for the host IDE's platform: builds a popup showing a component (headless: shown is only recorded).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import java.awt.Dimension;

public class ComponentPopupBuilder {
  private final JComponent myContent;
  private String myTitle;

  ComponentPopupBuilder(JComponent content) { myContent = content; }

  /**
   * This stub ignores project, movability and focus request, which the platform popup applies.
   */
  public ComponentPopupBuilder setProject(Project project) { return this; }

  public ComponentPopupBuilder setTitle(String title) { myTitle = title; return this; }

  public ComponentPopupBuilder setMovable(boolean movable) { return this; }

  public ComponentPopupBuilder setRequestFocus(boolean requestFocus) { return this; }

  public ComponentPopup createPopup() { return new ComponentPopup(myContent, myTitle); }

  /** A popup of a component. */
  public static class ComponentPopup implements JBPopup {
    private final JComponent myContent;
    private final String myTitle;
    private boolean myShown;

    ComponentPopup(JComponent content, String title) {
      myContent = content;
      myTitle = title;
    }

    @Override
    public void setSize(Dimension size) { myContent.setSize(size); }

    public void show(RelativePoint point) { myShown = true; }

    public boolean isVisible() { return myShown; }

    public String getTitle() { return myTitle; }

    public JComponent getContent() { return myContent; }
  }
}
