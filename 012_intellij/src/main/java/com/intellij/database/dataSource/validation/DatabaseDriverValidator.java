package com.intellij.database.dataSource.validation;

import com.intellij.database.dataSource.DatabaseArtifactManager;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.util.ui.classpath.SimpleClasspathElement;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the files of a data source's driver.
 */
public final class DatabaseDriverValidator {
  private DatabaseDriverValidator() {
  }

  /** The classpath has files, and each of them is there. */
  public static boolean isDriverFilesUpToDate(@NotNull String artifactName, @NotNull String version, boolean rolling,
                                              @NotNull List<SimpleClasspathElement> classpath) {
    // An empty classpath never counts as up to date.
    if (classpath.isEmpty()) return false;
    for (SimpleClasspathElement element : classpath) {
      for (String url : element.getClassesRootUrls()) {
        // Only whether each root exists is checked.
        if (!new File(VfsUtilCore.urlToPath(url)).exists()) return false;
      }
    }
    return true;
  }

  /**
   * Gets the files of the data source's driver artifact (its version, else the latest one the artifact list has) into the
   * driver's download folder; fails when the list has no such artifact or the download fails.
   */
  @NotNull
  public static NamedProgressive createDownloaderTask(@NotNull LocalDataSource source, @NotNull DatabaseConfigEditor controller) {
    DatabaseDriver driver = source.getDatabaseDriver();
    DatabaseDriver.ArtifactRef artifact = driver == null ? null : driver.getArtifact();
    // The driver and artifact are read once, when the task is made; running it later uses them as
    // they were then.
    String name = "Downloading " + (artifact == null ? "driver files" : artifact.getName());
    return new NamedProgressive() {
      @NotNull
      @Override
      public String getName() {
        return name;
      }

      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        indicator.setText(name);
        // An artifact without a version falls back to the latest one.
        String version = artifact == null || artifact.getVersion() == null ? DatabaseArtifactManager.VERSION_LATEST : artifact.getVersion();
        DatabaseArtifactManager manager = DatabaseArtifactManager.getInstance();
        // The artifact list is checked first, so an unknown artifact fails before any download
        // starts.
        if (artifact == null || manager.getArtifactList().getArtifact(artifact.getName(), version) == null) {
          throw new IllegalStateException("Cannot download " + (artifact == null ? "the driver files" : artifact.getName()) + ": not in the artifact list");
        }
        try {
          manager.downloadArtifact(artifact.getName(), version, null);
        }
        catch (IOException e) {
          // The IOException is kept as the cause.
          throw new IllegalStateException("Cannot download " + artifact.getName() + ": " + e.getMessage(), e);
        }
      }
    };
  }
}
