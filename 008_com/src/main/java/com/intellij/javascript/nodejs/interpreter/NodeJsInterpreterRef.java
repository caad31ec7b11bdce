/*
 * Names a Node.js interpreter by a reference string with system-independent separators, where
 * "project" is an alias for whatever the project's manager holds. resolve follows that alias
 * through NodeJsInterpreterManager, which resolves its own stored reference without aliases. Other
 * references go to resolveWithoutAliases, which asks the remote, WSL and local interpreter types
 * in that order. Equality, hashing and toString use only the name.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreterType;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreterType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJsInterpreterRef {

  static final String PROJECT_LEVEL = "project";

  private final String myReferenceName;

  private NodeJsInterpreterRef(@NotNull String referenceName) {
    // Separators are normalized so that "C:\node\node.exe" and "C:/node/node.exe" give equal
    // references.
    myReferenceName = FileUtil.toSystemIndependentName(referenceName);
  }

  private NodeJsInterpreterRef(@Nullable NodeJsInterpreter interpreter) {
    if (interpreter == null) {
      // An empty name makes resolveWithoutAliases return null.
      myReferenceName = "";
    }
    else {
      myReferenceName = FileUtil.toSystemIndependentName(interpreter.getReferenceName());
    }
  }

  @NotNull
  public String getReferenceName() {
    return myReferenceName;
  }

  public boolean isProjectRef() {
    return PROJECT_LEVEL.equals(myReferenceName);
  }

  public boolean isConstantRef() {
    return !PROJECT_LEVEL.equals(myReferenceName) && !NodeJsLocalInterpreterType.isNodeFromPathRef(this);
  }

  @Nullable
  public NodeJsInterpreter resolve(@NotNull Project project) {
    // The alias is followed only one level, since the manager refuses to store a project-level
    // reference.
    if (PROJECT_LEVEL.equals(myReferenceName)) {
      return NodeJsInterpreterManager.getInstance(project).getInterpreter();
    }
    return resolveWithoutAliases();
  }

  @NotNull
  public NodeJsInterpreter resolveNotNull(@NotNull Project project) throws ExecutionException {
    NodeJsInterpreter interpreter = resolve(project);
    if (interpreter != null) {
      return interpreter;
    }
    throw new ExecutionException("Please specify Node.js interpreter");
  }

  @NotNull
  public NodeJsLocalInterpreter resolveAsLocal(@NotNull Project project) throws ExecutionException {
    final NodeJsInterpreter interpreter = resolve(project);
    return NodeJsLocalInterpreter.cast(interpreter);
  }

  @Nullable
  NodeJsInterpreter resolveWithoutAliases() {
    if (myReferenceName.isEmpty()) {
      return null;
    }
    // The first available type that recognizes the name wins, so the array order decides between
    // remote, WSL and local matches.
    for (NodeJsInterpreterType type : interpreterTypes()) {
      if (type.isAvailable()) {
        final NodeJsInterpreter interpreter = type.findByReferenceName(myReferenceName);
        if (interpreter != null) {
          return interpreter;
        }
      }
    }
    return null;
  }

  private static NodeJsInterpreterType[] interpreterTypes() {
    // A new array is built on each call, so each resolution reads the current type instances.
    return new NodeJsInterpreterType[]{
      NodeJsRemoteInterpreterType.getInstance(),
      WslNodeInterpreterType.getInstance(),
      NodeJsLocalInterpreterType.getInstance()
    };
  }

  @NotNull
  public static NodeJsInterpreterRef createProjectRef() {
    return new NodeJsInterpreterRef(PROJECT_LEVEL);
  }

  @NotNull
  public static NodeJsInterpreterRef create(@Nullable String referenceName) {
    // A null name becomes the project alias here, whereas create with a null interpreter gives an
    // empty reference that never resolves.
    referenceName = StringUtil.notNullize(referenceName, PROJECT_LEVEL);
    return new NodeJsInterpreterRef(referenceName);
  }

  @NotNull
  public static NodeJsInterpreterRef create(@Nullable NodeJsInterpreter interpreter) {
    return new NodeJsInterpreterRef(interpreter);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    NodeJsInterpreterRef ref = (NodeJsInterpreterRef)o;

    return myReferenceName.equals(ref.myReferenceName);
  }

  @Override
  public int hashCode() {
    return myReferenceName.hashCode();
  }

  @Override
  public String toString() {
    return myReferenceName;
  }
}
