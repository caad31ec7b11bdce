/*
 * Keeps the raw XML state of local data source settings in "dataSources.local.xml", stored with
 * roaming disabled. One application-level instance serves global data sources and one service per
 * project serves project data sources. getInstance picks between them by whether the project is
 * null. The nested provider tells version control to ignore that file and the project's data
 * source storage directory.
 */
package com.intellij.database.dataSource;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.changes.IgnoredBeanFactory;
import com.intellij.openapi.vcs.changes.IgnoredFileBean;
import com.intellij.openapi.vcs.changes.IgnoredFileDescriptor;
import com.intellij.openapi.vcs.changes.IgnoredFileProvider;
import com.intellij.project.ProjectKt;
import com.intellij.util.containers.ContainerUtil;

import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataSourceStorageLocal {
  /**
   * A relative name that the component store resolves; the ignore provider expands the same name
   * so both refer to one file.
   */
  private static final String STATE_FILE_PATH = "dataSources.local.xml";
  public static final String COMPONENT_NAME = "dataSourceStorageLocal";

  public static DataSourceStorageLocal getGlobalInstance() {
    return ServiceManager.getService(App.class);
  }

  public static DataSourceStorageLocal getProjectInstance(@NotNull Project project) {
    return ServiceManager.getService(project, Prj.class);
  }

  public static DataSourceStorageLocal getInstance(@Nullable Project project) {
    return project == null ? getGlobalInstance() : getProjectInstance(project);
  }

  /**
   * Both subclasses share the component name and file, and differ only in being registered as
   * application or project services.
   */
  @State(name = COMPONENT_NAME, storages = @Storage(value = STATE_FILE_PATH, roamingType = RoamingType.DISABLED))
  public static class App extends DataSourceStorageLocal implements PersistentStateComponent<Element> {
  }

  @State(name = COMPONENT_NAME, storages = @Storage(value = STATE_FILE_PATH, roamingType = RoamingType.DISABLED))
  public static class Prj extends DataSourceStorageLocal implements PersistentStateComponent<Element> {
  }

  /**
   * Null until loadState runs, and getState returns null for it, so nothing is written.
   */
  private Element myState;

  public Element getState() {
    // A copy is returned, so edits by the caller or the framework do not change the held state.
    return myState == null ? null : (Element)myState.clone();
  }

  public void loadState(@NotNull Element state) {
    // Stores a copy for the same reason, leaving the passed element to its owner.
    myState = (Element)state.clone();
  }

  static class DbeIgnoredFileProvider implements IgnoredFileProvider {

    @Override
    public boolean isIgnoredFile(@NotNull Project project, @NotNull FilePath filePath) {
      // The storage directory can be null, and then only the state file is matched.
      String storageDir = DataSourceStorage.getStorageDir(project);
      return ProjectKt.isEqualToProjectFileStorePath(project, filePath.getPath(), STATE_FILE_PATH) ||
             (storageDir != null && FileUtil.isAncestor(storageDir, filePath.getPath(), false));
    }

    @NotNull
    @Override
    public Set<IgnoredFileDescriptor> getIgnoredFiles(@NotNull Project project) {
      Set<IgnoredFileBean> ignored = ContainerUtil.newLinkedHashSet();
      String storageDir = DataSourceStorage.getStorageDir(project);
      if (storageDir != null) {
        ignored.add(IgnoredBeanFactory.ignoreUnderDirectory(storageDir, project));
      }
      // The state file is ignored by path only in directory-based projects; the storage directory
      // entry is added whenever that directory is known.
      if (ProjectKt.isDirectoryBased(project)) {
        String dataSourcesLocalIgnore = ProjectKt.getStateStore(project).getStorageManager().expandMacros(STATE_FILE_PATH);
        ignored.add(IgnoredBeanFactory.ignoreFile(dataSourcesLocalIgnore, project));
      }
      // With neither entry added, an empty set is returned.
      return ContainerUtil.unmodifiableOrEmptySet(ignored);
    }

    @NotNull
    @Override
    public String getIgnoredGroupDescription() {
      return "Datasource local storage ignored files";
    }
  }
}
