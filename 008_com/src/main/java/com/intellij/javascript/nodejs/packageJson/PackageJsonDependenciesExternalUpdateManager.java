package com.intellij.javascript.nodejs.packageJson;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows the updates of a project's dependencies that an outside process makes (npm install of a module, a project
 * generator): while one runs, a module it installs is not reported missing.
 */
public class PackageJsonDependenciesExternalUpdateManager {
  /**
   * Guarded by its own monitor; every read and write below synchronizes on it.
   */
  private final List<ExternalUpdate> myUpdates = new ArrayList<>();

  public PackageJsonDependenciesExternalUpdateManager(@NotNull Project project) {
  }

  @NotNull
  public static PackageJsonDependenciesExternalUpdateManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, PackageJsonDependenciesExternalUpdateManager.class);
  }

  /**
   * Notes an update of the package.json (null: any) installing the module (null: all of them); the runnable returned ends
   * it (once).
   */
  @NotNull
  public Runnable externalUpdateStarted(@Nullable VirtualFile packageJson, @Nullable String moduleName) {
    ExternalUpdate update = new ExternalUpdate(packageJson, moduleName);
    synchronized (myUpdates) {
      myUpdates.add(update);
    }
    // ExternalUpdate does not override equals, so this removes exactly this entry, even when
    // another update has the same arguments. A second run finds nothing to remove.
    return () -> {
      synchronized (myUpdates) {
        myUpdates.remove(update);
      }
    };
  }

  /** Whether an update running now installs the module. */
  public boolean isExternalUpdateRunning(@Nullable String moduleName) {
    synchronized (myUpdates) {
      for (ExternalUpdate update : myUpdates) {
        // An update started with a null module covers every module. An argument of null matches
        // only such updates. The package.json of an update is not consulted here.
        if (update.myModuleName == null || update.myModuleName.equals(moduleName)) return true;
      }
    }
    return false;
  }

  private static final class ExternalUpdate {
    private final VirtualFile myPackageJson;
    private final String myModuleName;

    private ExternalUpdate(@Nullable VirtualFile packageJson, @Nullable String moduleName) {
      myPackageJson = packageJson;
      myModuleName = moduleName;
    }
  }
}
