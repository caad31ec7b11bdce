package com.intellij.database.psi;

import com.intellij.database.model.DasDataSource;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A kind of the project's data sources (the local ones, those of DDL files, ...): it lists them and tells the project's bus when
 * one is added, removed or changed.
 */
public abstract class DataSourceManager<T extends DasDataSource> {
  public static final ExtensionPointName<DataSourceManager<?>> EP_NAME = ExtensionPointName.create("com.intellij.database.dataSourceManager");
  /**
   * Listeners on this topic hear about additions, removals and changes from every manager.
   */
  public static final Topic<Listener> TOPIC = Topic.create("data source manager", Listener.class);

  /**
   * The project's managers (the extensions made for it).
   */
  public static @NotNull List<DataSourceManager<?>> getManagers(@NotNull Project project) {
    // Managers are per-project extensions, so each project gets its own instances.
    return EP_NAME.getExtensionList(project);
  }

  public abstract @NotNull List<T> getDataSources();

  public interface Listener {
    /**
     * Every callback is an empty default, so a listener overrides only the events it needs.
     */
    default <T extends DasDataSource> void dataSourceAdded(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
    }

    default <T extends DasDataSource> void dataSourceRemoved(@NotNull DataSourceManager<T> manager, @NotNull T dataSource) {
    }

    /**
     * A data source changed (null: the manager's, or every manager's, data sources may have).
     */
    default <T extends DasDataSource> void dataSourceChanged(@Nullable DataSourceManager<T> manager, @Nullable T dataSource) {
    }
  }
}
