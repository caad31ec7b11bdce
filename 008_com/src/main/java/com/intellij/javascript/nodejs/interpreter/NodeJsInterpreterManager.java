/*
 * Keeps one project's Node.js interpreter reference, stored as a string in the project's
 * properties and cached in volatile fields. getInterpreterRef loads the reference lazily and falls
 * back to the node-from-PATH reference when the stored value is empty or is the project alias.
 * setInterpreterRef writes both the cache and the property. The default project's stored path is
 * moved once, under a static lock, to a separate key, so isClonedFromDefaultProject can tell
 * whether a new project's path was copied from it. isInterpreterAvailable caches whether the
 * current reference resolves.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJsInterpreterManager {
  private static final Logger LOG = Logger.getInstance(NodeJsInterpreterManager.class);

  private static final String NODEJS_INTERPRETER_PATH = "nodejs_interpreter_path";
  private static final String NODEJS_INTERPRETER_PATH_STUCK_IN_DEFAULT_PROJECT =
    "nodejs_interpreter_path.stuck_in_default_project";
  /**
   * Stored under the moved-path key when the default project had no path, so later calls know the
   * move already happened and return null.
   */
  private static final String UNDEFINED_STUCK_PATH = "undefined stuck path";

  /**
   * Static because every per-project manager shares the one default project, and the one-time move
   * must not run twice at once.
   */
  private static final Object LOCK = new Object();

  private final Project myProject;

  /**
   * Null means not loaded yet; the next getInterpreterRef call reads the property again.
   */
  private volatile NodeJsInterpreterRef myInterpreterRef;
  /**
   * Null means unknown; setInterpreterRef resets it so the next availability check resolves the
   * new reference.
   */
  private volatile Boolean myInterpreterAvailable;

  public NodeJsInterpreterManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static NodeJsInterpreterManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, NodeJsInterpreterManager.class);
  }

  @NotNull
  public NodeJsInterpreterRef getInterpreterRef() {
    // The default project's old path is moved aside before anything is read, so a lazy load below
    // never picks up that moved value.
    if (myProject.isDefault()) {
      resetDefaultProjectInterpreterOnceAndGetPrevValue();
    }
    NodeJsInterpreterRef interpreterRef = myInterpreterRef;
    if (interpreterRef == null) {
      PropertiesComponent properties = PropertiesComponent.getInstance(myProject);
      String referenceName = properties.getValue(NODEJS_INTERPRETER_PATH);
      // A stored "project" would point the project interpreter at itself, so it is treated like an
      // empty value.
      if (StringUtil.isNotEmpty(referenceName) && !NodeJsInterpreterRef.PROJECT_LEVEL.equals(referenceName)) {
        interpreterRef = NodeJsInterpreterRef.create(referenceName);
      }
      else {
        interpreterRef = NodeJsLocalInterpreterType.createNodeFromPathRef();
      }
      // Concurrent first calls may each build a reference; each one is built from the same
      // property.
      myInterpreterRef = interpreterRef;
    }
    return interpreterRef;
  }

  public void setInterpreterRef(@Nullable NodeJsInterpreterRef interpreterRef) {
    myInterpreterRef = interpreterRef;
    // Cleared so the cached answer never outlives the reference it was computed for.
    myInterpreterAvailable = null;

    PropertiesComponent properties = PropertiesComponent.getInstance(myProject);
    if (interpreterRef == null) {
      properties.unsetValue(NODEJS_INTERPRETER_PATH);
    }
    else {
      if (interpreterRef.isProjectRef()) {
        // A project-level reference would make resolve ask this manager for its own interpreter
        // again.
        throw new IllegalStateException("Project interpreter cannot be set to itself");
      }
      properties.setValue(NODEJS_INTERPRETER_PATH, interpreterRef.getReferenceName());
    }
  }

  @Nullable
  public NodeJsInterpreter getInterpreter() {
    return getInterpreterRef().resolveWithoutAliases();
  }

  /**
   * True only for a non-default project whose stored path equals the path moved out of the default
   * project. The first call in the application also performs that move.
   */
  boolean isClonedFromDefaultProject() {
    if (!myProject.isDefault()) {
      String defaultProjectInterpreterStuckPath = resetDefaultProjectInterpreterOnceAndGetPrevValue();
      if (defaultProjectInterpreterStuckPath != null) {
        PropertiesComponent properties = PropertiesComponent.getInstance(myProject);
        String currentInterpreterPath = properties.getValue(NODEJS_INTERPRETER_PATH);
        return defaultProjectInterpreterStuckPath.equals(currentInterpreterPath);
      }
    }
    return false;
  }

  /**
   * Moves the default project's interpreter path aside (only once) and returns the moved value,
   * or null if there was none.
   */
  @Nullable
  private static String resetDefaultProjectInterpreterOnceAndGetPrevValue() {
    Project defaultProject = ProjectManager.getInstance().getDefaultProject();
    PropertiesComponent defaultProjectProperties = PropertiesComponent.getInstance(defaultProject);
    synchronized (LOCK) {
      String stuckPath = defaultProjectProperties.getValue(NODEJS_INTERPRETER_PATH_STUCK_IN_DEFAULT_PROJECT);
      // The move already ran and found nothing to move.
      if (UNDEFINED_STUCK_PATH.equals(stuckPath)) {
        return null;
      }
      // A null value means the move has not run yet; each branch below writes the moved-path key,
      // so this block runs at most once while that key stays set.
      if (stuckPath == null) {
        stuckPath = defaultProjectProperties.getValue(NODEJS_INTERPRETER_PATH);
        if (stuckPath != null) {
          LOG.info("Reset default project interpreter, prev value: " + stuckPath);
          defaultProjectProperties.setValue(NODEJS_INTERPRETER_PATH_STUCK_IN_DEFAULT_PROJECT, stuckPath);
          defaultProjectProperties.unsetValue(NODEJS_INTERPRETER_PATH);
        }
        else {
          defaultProjectProperties.setValue(NODEJS_INTERPRETER_PATH_STUCK_IN_DEFAULT_PROJECT, UNDEFINED_STUCK_PATH);
        }
      }
      // The same moved value is returned on every later call, e.g. "/usr/bin/node" on the first
      // and on each following call.
      return stuckPath;
    }
  }

  public boolean isInterpreterAvailable() {
    Boolean available = myInterpreterAvailable;
    if (available == null) {
      // The result is cached until setInterpreterRef clears it.
      available = getInterpreter() != null;
      myInterpreterAvailable = available;
    }
    return available;
  }

  /**
   * @deprecated use {@code getInterpreter()}
   */
  @Nullable
  @Deprecated
  public NodeJsInterpreter getDefault() {
    return getInterpreter();
  }

  /**
   * @deprecated use {@code setInterpreterRef(ref)}
   */
  @Deprecated
  public void setDefault(@Nullable NodeJsInterpreter interpreter) {
    setInterpreterRef(NodeJsInterpreterRef.create(interpreter));
  }
}
