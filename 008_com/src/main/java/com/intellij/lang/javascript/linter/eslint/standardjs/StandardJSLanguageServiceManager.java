/*
 * Lazily builds one StandardJSService for the project from the ESLint package found via a
 * "standard" package, caches it, and disposes it on termination. getService and terminateServices
 * share one lock, so creating and disposing the cached service cannot overlap; after termination
 * the next getService call builds a new one.
 */
package com.intellij.lang.javascript.linter.eslint.standardjs;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StandardJSLanguageServiceManager implements Disposable {

  private final Project myProject;
  @Nullable
  private StandardJSService myService;
  private final Object myLock = new Object();

  public StandardJSLanguageServiceManager(Project project) {
    myProject = project;
  }

  public static StandardJSLanguageServiceManager getInstance(Project project) {
    return ServiceManager.getService(project, StandardJSLanguageServiceManager.class);
  }

  @Nullable
  public StandardJSService getService(@NotNull NodePackage storedPackage) {
    synchronized (myLock) {
      // Once cached, the service is returned for any package argument; the package is only checked
      // and used when nothing is cached.
      if (myService != null) return myService;

      assert StringUtil.equals(storedPackage.getName(), "standard") : "Expected 'standard' package but was " + storedPackage.getName();
      StandardJSService lService = createService(storedPackage);
      // A null result leaves the field null, so the next call tries creation again instead of
      // caching the failure.
      myService = lService;
      return lService;
    }
  }

  @Nullable
  private StandardJSService createService(@NotNull NodePackage storedPackage) {
    StandardJSService service = null;
    NodePackage eslintPackage = StandardJSUtil.findEslintPackage(storedPackage);
    if (eslintPackage != null) {
      VirtualFile packageVirtualFile = LocalFileSystem.getInstance().findFileByPath(eslintPackage.getSystemDependentPath());
      // The service runs in the directory that holds the ESLint package; if the path has no
      // virtual file or parent, no service is made.
      VirtualFile workingDir = packageVirtualFile != null ? packageVirtualFile.getParent() : null;
      if (workingDir != null) {
        service = new StandardJSService(myProject, eslintPackage, workingDir);
      }
    }
    return service;
  }


  public void terminateServices() {
    synchronized (myLock) {
      StandardJSService service = myService;
      if (service != null) {
        // The field is cleared before disposal so no later getService call can hand out a disposed
        // service.
        myService = null;
        Disposer.dispose(service);
      }
    }
  }

  @Override
  public void dispose() {
    terminateServices();
  }
}
