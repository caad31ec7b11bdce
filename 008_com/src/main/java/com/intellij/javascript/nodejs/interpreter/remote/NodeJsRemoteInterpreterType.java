package com.intellij.javascript.nodejs.interpreter.remote;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interpreters on other machines (over SSH, in containers): they come from the remote interpreters' plug-in, which this
 * build does not hold, so the type is not available and knows none.
 */
public class NodeJsRemoteInterpreterType extends NodeJsInterpreterType<NodeJsInterpreter> {
  private static final NodeJsRemoteInterpreterType INSTANCE = new NodeJsRemoteInterpreterType();

  @NotNull
  public static NodeJsRemoteInterpreterType getInstance() {
    return INSTANCE;
  }

  @NotNull
  @Override
  public String getName() {
    return "remote";
  }

  @Override
  public boolean isAvailable() {
    // Never available, so getTypes never lists it and the add popup never offers it.
    return false;
  }

  /** Whether the reference names a remote interpreter (an address with a scheme: docker://, ssh://, ...). */
  public boolean isRemoteReference(@NotNull NodeJsInterpreterRef ref) {
    String name = ref.getReferenceName();
    return name.indexOf("://") > 0;
  }

  @Nullable
  @Override
  public NodeJsInterpreter findByReferenceName(@NotNull String referenceName) {
    // Knows no interpreter, by any name.
    return null;
  }

  @NotNull
  @Override
  public List<NodeJsInterpreter> getInterpreters() {
    return Collections.emptyList();
  }

  @Override
  public void setInterpreters(@NotNull List<NodeJsInterpreter> interpreters) {
  }

  @Nullable
  @Override
  public NodeJsInterpreter showAddDialog(@NotNull Project project) {
    // Null: the add popup adds nothing for this type.
    return null;
  }
}
