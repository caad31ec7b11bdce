// Stand-in for the host IDE's platform: the layout of a run's tabs (its contents) with a toolbar at their left; its component shows
// them one under the other.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import java.awt.BorderLayout;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public interface RunnerLayoutUi {
  Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus);

  Content addContent(Content content);

  /** Adds the tab at its place; the layout shows every tab, one under the other. */
  default Content addContent(Content content, int defaultTabId, com.intellij.execution.ui.layout.PlaceInGrid defaultPlace, boolean defaultIsMinimized) {
    // The tab id, place and minimized flag are ignored here, unlike the platform, which lays tabs
    // out in a grid.
    return addContent(content);
  }

  /** The defaults of the layout's tabs; this layout shows no tab headers, so they change nothing it shows. */
  default com.intellij.execution.ui.layout.LayoutStateDefaults getDefaults() {
    return new com.intellij.execution.ui.layout.LayoutStateDefaults() {
      @Override
      public com.intellij.execution.ui.layout.LayoutStateDefaults initTabDefaults(int tabId, String defaultTabText, Icon defaultTabIcon) {
        return this;
      }
    };
  }

  Options getOptions();

  JComponent getComponent();

  /** How the layout shows: the toolbar at its left. */
  interface Options {
    Options setLeftToolbar(ActionGroup group, String place);

    /** This layout has no grid to move tabs in nor minimized tabs: the options change nothing it shows. */
    default Options setMoveToGridActionEnabled(boolean enabled) { return this; }

    default Options setMinimizeActionEnabled(boolean enabled) { return this; }

    /** The actions that change the layout: none for a layout of tabs one under the other. */
    default ActionGroup getLayoutActions() { return new com.intellij.openapi.actionSystem.DefaultActionGroup(); }
  }

  abstract class Factory {
    public static Factory getInstance(Project project) {
      return new Factory() {
        @Override
        public RunnerLayoutUi create(String runnerId, String runnerTitle, String sessionName, Disposable parent) {
          return new Layout();
        }
      };
    }

    public abstract RunnerLayoutUi create(String runnerId, String runnerTitle, String sessionName, Disposable parent);
  }

  final class Layout implements RunnerLayoutUi, Options {
    private final JPanel myComponent = new JPanel(new BorderLayout());
    private final JPanel myContents = new JPanel();

    Layout() {
      myContents.setLayout(new BoxLayout(myContents, BoxLayout.Y_AXIS));
      myComponent.add(myContents, BorderLayout.CENTER);
    }

    @Override
    public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
      // The id, icon and focus target are dropped here; the platform's content keeps them.
      return ContentFactory.SERVICE.getInstance().createContent(component, displayName, false);
    }

    @Override
    public Content addContent(Content content) {
      myContents.add(content.getComponent());
      return content;
    }

    @Override
    public Options getOptions() { return this; }

    @Override
    public Options setLeftToolbar(ActionGroup group, String place) {
      myComponent.add(ActionManager.getInstance().createActionToolbar(place, group, false).getComponent(), BorderLayout.WEST);
      return this;
    }

    @Override
    public JComponent getComponent() { return myComponent; }
  }
}
