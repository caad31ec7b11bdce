/*
 * Per-project service that chooses the Node package manager the project uses and resolves it to a
 * concrete package. The choice is cached in a volatile field and persisted as a project property.
 * getPackageRef tries the cache first, then the stored property, then detection from the project
 * directory. The getPackage variants resolve that reference against a Node interpreter, either the
 * one passed in or the project's configured one. Static helpers turn a package or reference into
 * presentable command text such as "npm install". The nested exception opens the Node settings
 * when its hyperlink is clicked, then reruns an optional action once the package manager resolves.
 */
package com.intellij.javascript.nodejs.npm;

import com.intellij.execution.ExecutionException;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javascript.nodejs.NodeJSSettingsManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmManager {

  private static final Logger LOG = Logger.getInstance(NpmManager.class);

  private static final String PACKAGE_MANAGER_PACKAGE_REF = "nodejs_package_manager_path";
  private static final String NPM_PATH_RESET_FOR_DEFAULT_PROJECT = "nodejs_npm_path_reset_for_default_project";

  private final Project myProject;
  /**
   * Volatile so that a reference set or computed on one thread is seen by others; null means it
   * has not been loaded yet.
   */
  private volatile NodePackageRef myPackageManagerPackageRef;

  public NpmManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static NpmManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, NpmManager.class);
  }

  public void setPackageRef(@NotNull NodePackageRef packageRef) {
    // Only warns; the reference is still cached and persisted.
    if (NpmUtil.isProjectPackageManagerPackageRef(packageRef)) {
      LOG.warn("Project package manager cannot be set to itself");
    }
    myPackageManagerPackageRef = packageRef;
    String packageRefString = packageRef.getIdentifier();
    // An empty identifier is stored as null, clearing the property so that a later getPackageRef
    // in a fresh instance finds it unset and detects again.
    if (StringUtil.isEmpty(packageRefString)) {
      packageRefString = null;
    }
    PropertiesComponent pc = PropertiesComponent.getInstance(myProject);
    pc.setValue(PACKAGE_MANAGER_PACKAGE_REF, packageRefString);
  }

  @NotNull
  public NodePackageRef getPackageRef() {
    // Reads the volatile field once into a local so the null check and the return use the same
    // value.
    NodePackageRef packageRef = myPackageManagerPackageRef;
    if (packageRef != null) {
      return packageRef;
    }

    // Runs before the property is read so the default project's stored reference is cleared once
    // before it can be used.
    resetOnceDefaultProjectNpmPath();
    PropertiesComponent pc = PropertiesComponent.getInstance(myProject);
    String packageRefText = pc.getValue(PACKAGE_MANAGER_PACKAGE_REF);
    if (StringUtil.isEmpty(packageRefText)) {
      // The default project gets a package with an empty path; it is cached in memory but not
      // written to the properties.
      if (myProject.isDefault()) {
        packageRef = NodePackageRef.create(new NodePackage(""));
      }
      else {
        packageRef = detectPackageRef();
        // While the project generator is running, the detected reference is returned without being
        // persisted or cached, so detection runs again later, for example after a yarn.lock has
        // been created.
        if (isDetectionTemporary()) {
          return packageRef;
        }
        pc.setValue(PACKAGE_MANAGER_PACKAGE_REF, packageRef.getIdentifier());
      }
    } else {
      // A non-empty stored identifier is parsed by the npm descriptor rather than detected again.
      packageRef = NpmUtil.DESCRIPTOR.createPackageRef(packageRefText);
    }
    myPackageManagerPackageRef = packageRef;
    return packageRef;
  }

  private boolean isDetectionTemporary() {
    return NpmPackageProjectGenerator.isGenerating(myProject);
  }

  @Nullable
  public NodePackage getPackage() {
    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(myProject).getInterpreter();
    return getPackage(interpreter);
  }

  @Nullable
  public NodePackage getPackage(@Nullable NodeJsInterpreter interpreter) {
    NodePackageRef ref = getPackageRef();
    return NpmUtil.resolveRef(ref, myProject, interpreter);
  }

  @NotNull
  public NodePackage getPackageOrThrow() throws ExecutionException {
    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(myProject).getInterpreter();
    return getPackageOrThrow(interpreter);
  }

  @NotNull
  NodePackage getPackageOrThrow(@Nullable NodeJsInterpreter interpreter) throws ExecutionException {
    NodePackageRef ref = getPackageRef();
    NodePackage pkg = NpmUtil.resolveRef(ref, myProject, interpreter);
    if (pkg == null) {
      // The message includes the unresolved identifier so the user can see which package manager
      // setting failed.
      throw new ExecutionException("Cannot find package manager '" + ref.getIdentifier() + "'");
    }
    return pkg;
  }

  @NotNull
  private NodePackageRef detectPackageRef() {
    VirtualFile baseDir = myProject.getBaseDir();
    String basePath = baseDir != null ? baseDir.getPath() : null;
    // A yarn.lock file in the base directory selects yarn; without one, or without a base
    // directory, npm is chosen.
    if (basePath != null && new File(basePath, "yarn.lock").isFile()) {
      return NodePackageRef.create("yarn");
    }
    return NodePackageRef.create("npm");
  }

  /**
   * A boolean flag in the default project's properties makes this one-time: the first call sets
   * the flag and removes the stored reference, and later calls return after reading the flag. A
   * disposed default project is left untouched.
   */
  public static void resetOnceDefaultProjectNpmPath() {
    Project defaultProject = ProjectManager.getInstance().getDefaultProject();
    if (defaultProject.isDisposed()) {
      return;
    }
    PropertiesComponent pc = PropertiesComponent.getInstance(defaultProject);
    boolean hasPath = pc.getBoolean(NPM_PATH_RESET_FOR_DEFAULT_PROJECT, false);
    if (hasPath) {
      return;
    }
    pc.setValue(NPM_PATH_RESET_FOR_DEFAULT_PROJECT, true);
    pc.unsetValue(PACKAGE_MANAGER_PACKAGE_REF);
  }

  @NotNull
  public String getNpmInstallPresentableText() {
    return getNpmCommandPresentableText(NpmUtil.isYarnAlikePackageRef(getPackageRef()), NpmCommand.INSTALL);
  }

  @NotNull
  public static String getNpmInstallPresentableText(@NotNull NodePackage pkg) {
    return getNpmCommandPresentableText(pkg, NpmCommand.INSTALL);
  }

  @NotNull
  public static String getNpmCommandPresentableText(@NotNull NodePackage npmPkg, @NotNull NpmCommand command) {
    return getNpmCommandPresentableText(NpmUtil.isYarnAlikePackage(npmPkg), command);
  }

  @NotNull
  public static String getNpmCommandPresentableText(@NotNull NodePackageRef npmPkgRef, @NotNull NpmCommand command) {
    return getNpmCommandPresentableText(NpmUtil.isYarnAlikePackageRef(npmPkgRef), command);
  }

  @NotNull
  private static String getNpmCommandPresentableText(boolean yarn, @NotNull NpmCommand command) {
    // For example, yarn set to true with INSTALL gives "yarn" followed by a space and the
    // command's yarn CLI option.
    return getNpmPackagePresentableName(yarn) + ' ' + command.getCliOption(yarn);
  }

  @NotNull
  public static String getNpmPackagePresentableName(boolean yarn) {
    return yarn ? "yarn" : "npm";
  }

  public static class InvalidNpmPackageException extends ExecutionException implements HyperlinkListener {
    private final Project myProject;
    private final Runnable myExtraAction;

    public InvalidNpmPackageException(@NotNull Project project, @NotNull String details, @Nullable Runnable extraAction) {
      super(details);
      myProject = project;
      myExtraAction = extraAction;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
      // Reacts only to an actual link activation; null events and hover enter or exit events are
      // ignored.
      if (event != null && event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        NodeJSSettingsManager.editSettingsAppropriately(myProject);
        Runnable action = myExtraAction;
        if (action != null) {
          // getPackageOrThrow acts as a check that the edited settings now resolve a package
          // manager. If it throws, the extra action is not run, and any exception from the check
          // or the action is swallowed.
          try {
            NpmManager.getInstance(myProject).getPackageOrThrow();
            action.run();
          }
          catch (Exception e) {
            // ignored
          }
        }
      }
    }
  }
}
