/*
 * Defines the base each JavaScript build-tool integration extends and registers under EP_NAME. It
 * supplies the tool's name, icon, buildfile detection, task fetching and run-configuration setup.
 * Default display strings are built from getName(); for example, a name "X" gives the menu item "X
 * Tasks" and the settings action "X Settings...". A tool window manager is created on first
 * request for each project and cached in a map until that project closes. Subclasses obtain their
 * singleton through newLazyInstance, and editConfigurations opens the run configuration dialog
 * with this service's first configuration preselected.
 */
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.EditConfigurationsDialog;
import com.intellij.execution.impl.RunConfigurationSelector;
import com.intellij.ide.DataManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerListener;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JsbtService {

  public static final ExtensionPointName<JsbtService> EP_NAME = ExtensionPointName.create("JavaScript.buildToolService");
  private static final Logger LOG = Logger.getInstance(JsbtService.class);

  /**
   * Holds one tool window manager per project. It is filled by getToolWindowManager and emptied
   * per project by the close listener that method registers.
   */
  private final Map<Project, JsbtToolWindowManager> myToolWindowManagerMap = ContainerUtil.newHashMap();

  @NotNull
  public abstract String getName();

  @NotNull
  public String getMenuItemDisplayName() {
    return getName() + " Tasks";
  }

  @NotNull
  public String getSearchEverywhereDescription() {
    return getName() + " task";
  }

  @NotNull
  public String getReloadTasksActionName() {
    return "Reload tasks";
  }

  @NotNull
  public String getToolWindowSettingsActionName() {
    return getName() + " Settings...";
  }

  @Nullable
  public abstract Icon getIcon();

  @NotNull
  public abstract JsbtFileManager getFileManager(@NotNull Project project);

  @NotNull
  public final JsbtToolWindowManager getToolWindowManager(@NotNull Project project) {
    JsbtToolWindowManager result = myToolWindowManagerMap.get(project);
    // A manager is created and a listener added only when the project has no cached entry, so
    // repeated calls return the same manager.
    if (result == null) {
      result = createToolWindowManager(project);
      myToolWindowManagerMap.put(project, result);
      // Tying the entry to the project's lifetime keeps closed projects and their managers from
      // staying reachable through this map.
      ProjectManager.getInstance().addProjectManagerListener(project, new ProjectManagerListener() {

        @Override
        public void projectClosed(@NotNull Project closedProject) {
          myToolWindowManagerMap.remove(closedProject);
          // The listener unregisters itself, so each cached entry has at most one pending close
          // listener.
          ProjectManager.getInstance().removeProjectManagerListener(closedProject, this);
        }

      });
    }
    return result;
  }

  @NotNull
  protected abstract JsbtToolWindowManager createToolWindowManager(@NotNull Project project);

  @NotNull
  public abstract JsbtTaskTreeView createTaskTreeView(@NotNull Project project, @Nullable String toolWindowId);

  @NotNull
  public abstract List<VirtualFile> detectAllBuildfiles(@NotNull Project project);

  @NotNull
  public List<VirtualFile> detectAllBuildfilesInContentRoots(@NotNull Project project, boolean webModulesOnly) {
    // Passes checkContent as false.
    return detectAllBuildfilesInContentRoots(project, webModulesOnly, false);
  }

  @NotNull
  public abstract List<VirtualFile> detectAllBuildfilesInContentRoots(@NotNull Project project,
                                                                      boolean webModulesOnly,
                                                                      boolean checkContent);

  public abstract String getBuildfileCommonName();

  public abstract boolean isBuildfile(@NotNull VirtualFile file);

  @NotNull
  public abstract JsbtFileStructure createEmptyFileStructure(@NotNull VirtualFile buildfile);

  @NotNull
  public abstract JsbtFileStructure fetchBuildfileStructure(@NotNull Project project,
                                                            @NotNull VirtualFile buildfile) throws JsbtTaskFetchException;

  @NotNull
  public abstract ConfigurationFactory getConfigurationFactory();

  public abstract boolean isConfigurationMatched(@NotNull RunConfiguration runConfiguration,
                                                 @NotNull Object copyPerformer);

  public abstract void setupRunConfiguration(@NotNull RunConfiguration runConfiguration,
                                             @NotNull JsbtTaskSet taskSet);

  public abstract boolean showTaskListingSettingsDialog(@NotNull Project project,
                                                        @Nullable VirtualFile selectedBuildfile);

  /**
   * Looks the service up among the registered extensions; if it isn't registered, logs an error and
   * instantiates the class directly.
   */
  @NotNull
  protected static <T extends JsbtService> AtomicNotNullLazyValue<T> newLazyInstance(@NotNull Class<T> serviceClass) {
    // compute runs on the first getValue call and its result is kept, so the extension lookup and
    // any fallback happen once per lazy value.
    return new AtomicNotNullLazyValue<T>() {

      @Override
      @NotNull
      protected T compute() {
        T result = EP_NAME.findExtension(serviceClass);
        if (result == null) {
          String message = "Cannot find extension " + EP_NAME.getName() + " of class " + serviceClass.getName();
          LOG.error(message);
          try {
            // The fallback needs a no-argument constructor. Any failure is rethrown with the
            // logged message attached.
            result = serviceClass.newInstance();
          }
          catch (Exception e) {
            throw new RuntimeException("Cannot instantiate new instance either: " + message, e);
          }
        }
        return result;
      }

    };
  }

  public void editConfigurations(@NotNull Project project) {
    EditConfigurationsDialog dialog = new EditConfigurationsDialog(project);
    // The selector is read from the data context of the dialog's focused component. For that
    // reason the selection is deferred until the content panel is first shown.
    UiNotifyConnector.doWhenFirstShown(dialog.getContentPanel(), () -> {
      RunConfigurationSelector selector = RunConfigurationSelector.KEY.getData(
        DataManager.getInstance().getDataContext(dialog.getPreferredFocusedComponent()));
      if (selector != null) {
        RunManager manager = RunManager.Companion.getInstance(project);
        // Picks the first configuration of the type produced by this service's factory. If none
        // exists, or no selector is found, the dialog opens with its default selection.
        RunConfiguration configuration = ContainerUtil.getFirstItem(
          manager.getConfigurationsList(getConfigurationFactory().getType()));
        if (configuration != null) {
          selector.select(configuration);
        }
      }
    });
    // The callback is registered before showing, so it is in place when the panel first appears.
    dialog.show();
  }

}
