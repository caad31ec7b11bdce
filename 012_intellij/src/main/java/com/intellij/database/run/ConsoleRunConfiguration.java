package com.intellij.database.run;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * How a project's JDBC driver runs for its sessions: the credentials store that its connections ask for passwords.
 * Connections and drivers are kept apart per configuration.
 */
public class ConsoleRunConfiguration {
  /**
   * The store the connections of this configuration take their credentials from (the application's, unless a
   * temporary one was given).
   */
  public DatabaseCredentials CREDENTIALS = DatabaseCredentials.getInstance();

  private final Project myProject;
  /**
   * Null until setOptionsFromDataSource has been called.
   */
  private String myName;

  /**
   * Protected so subclasses can extend it; other callers go through newConfiguration.
   */
  protected ConsoleRunConfiguration(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull ConsoleRunConfiguration newConfiguration(@NotNull Project project) {
    return new ConsoleRunConfiguration(project);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  /**
   * The data source the configuration runs for (its name is the configuration's).
   */
  public void setOptionsFromDataSource(@NotNull LocalDataSource dataSource) {
    // Only the name is taken from the data source; calling this again renames the configuration.
    myName = dataSource.getName();
  }

  public String getName() {
    return myName;
  }

  /**
   * What a run of the configuration serves to a target: the object its sessions go through.
   */
  public abstract static class RunContext {
    /**
     * Makes the object (for a data source: its JDBC driver, loaded from the driver's files).
     */
    public abstract @NotNull Object createEntryPoint() throws Exception;
  }
}
