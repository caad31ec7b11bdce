package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.NamedConfigurable;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of one server on the servers page: its type, and the tabs the tab providers give (set up by the subclass when the
 * component is first made).
 */
public abstract class DeploymentConfigurableForm extends NamedConfigurable<SettingsDeployable> implements Disposable {
  private final SettingsDeployable myDeployable;
  protected final Project myProject;
  private final List<DeploymentConfigurableTab> myTabs = new ArrayList<>();
  /**
   * Copy-on-write, so a listener removed by disposal while fireChanged runs does not break the
   * loop.
   */
  private final List<ChangeListener> myListeners = new CopyOnWriteArrayList<>();
  private final JTabbedPane myTabbedPane = new JTabbedPane();
  private JPanel myPanel;

  protected DeploymentConfigurableForm(@NotNull SettingsDeployable deployable, @Nullable Project project, @Nullable Runnable treeUpdater) {
    super(false, treeUpdater);
    myDeployable = deployable;
    myProject = project;
  }

  /** Adds the tabs and listeners; called once, when the component is first made. */
  protected abstract void setUpComponent();

  /**
   * The list and the pane are added to together, so pane index i is myTabs.get(i).
   * getPreferredFocusedComponent relies on this.
   */
  protected void addTab(@NotNull DeploymentConfigurableTab tab) {
    myTabs.add(tab);
    myTabbedPane.addTab(tab.getTitle(), tab.getComponent());
  }

  protected void addTabChangeListener(@NotNull ChangeListener listener) {
    myTabbedPane.addChangeListener(listener);
  }

  public int getSelectedTabIndex() {
    return myTabbedPane.getSelectedIndex();
  }

  public void setSelectedTabIndex(int index) {
    // An out-of-range index, such as one remembered from a server with more tabs, is ignored.
    if (index >= 0 && index < myTabbedPane.getTabCount()) myTabbedPane.setSelectedIndex(index);
  }

  /** The listener is told of each change of the server's settings until the disposable is disposed. */
  public void addListener(@NotNull ChangeListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    // Removal is tied to the parent disposable, so callers need no explicit remove.
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  /** Tells the listeners the server's settings changed (its name, its fields). */
  public void fireChanged() {
    ChangeEvent event = new ChangeEvent(this);
    for (ChangeListener listener : myListeners) listener.stateChanged(event);
  }

  @Override
  public JComponent createOptionsPanel() {
    if (myPanel == null) {
      myPanel = new JPanel(new BorderLayout());
      myPanel.add(new JLabel(WDBundle.message("server.type.0", myDeployable.getServer().getAccessType().getTitle())), BorderLayout.NORTH);
      myPanel.add(myTabbedPane, BorderLayout.CENTER);
      // Runs after the tabbed pane is in the panel, so tabs it adds appear. It runs only once
      // because the panel is kept.
      setUpComponent();
    }
    return myPanel;
  }

  public JComponent getPreferredFocusedComponent() {
    return getPreferredFocusedComponent(getSelectedTabIndex());
  }

  public JComponent getPreferredFocusedComponent(int tabIndex) {
    // An index outside the tabs, including -1 when none is selected, falls back to the tabbed pane
    // itself.
    return tabIndex >= 0 && tabIndex < myTabs.size() ? myTabs.get(tabIndex).getPreferredFocusedComponent() : myTabbedPane;
  }

  @Override
  public void setDisplayName(String name) {
    myDeployable.setName(name);
  }

  @Override
  public SettingsDeployable getEditableObject() {
    return myDeployable;
  }

  @Override
  public String getBannerSlogan() {
    return WDBundle.message("server.0", myDeployable.getName());
  }

  @Override
  public String getDisplayName() {
    return myDeployable.getName();
  }

  @Override
  public boolean isModified() {
    for (DeploymentConfigurableTab tab : myTabs) if (tab.isModified(myDeployable)) return true;
    return false;
  }

  @Override
  public void apply() {
    // The form's own server, so forTheSameServer is true.
    applyTo(myDeployable, true);
  }

  /** Stores the tabs' fields in the server given (forTheSameServer false: a copy of this form's server). */
  public void applyTo(@NotNull SettingsDeployable deployable, boolean forTheSameServer) {
    for (DeploymentConfigurableTab tab : myTabs) tab.applyTo(deployable, forTheSameServer);
  }

  @Override
  public void reset() {
    for (DeploymentConfigurableTab tab : myTabs) tab.reset(myDeployable);
  }

  @Override
  public void dispose() {
  }
}
