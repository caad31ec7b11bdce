package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see NodeJsInterpreter
 */
public abstract class NodeJsInterpreterType<T extends NodeJsInterpreter> {
  @NotNull
  public abstract String getName();

  public boolean isAvailable() {
    return true;
  }

  @Nullable
  public abstract T findByReferenceName(@NotNull String referenceName);

  /**
   * Alias refs provided by this type; none by default.
   */
  @NotNull
  public List<NodeJsInterpreterRef> getInterpreterRefs() {
    return Collections.emptyList();
  }

  @NotNull
  public abstract List<T> getInterpreters();

  public abstract void setInterpreters(@NotNull List<T> interpreters);

  /**
   * @return null, if interpreter shouldn't be added
   */
  @Nullable
  public abstract T showAddDialog(@NotNull Project project);

  /**
   * @return null, if interpreter shouldn't be edited
   */
  @Nullable
  public T edit(@NotNull Project project, @NotNull T interpreter) {
    // Types that support editing must override this; calling the default always throws
    // IllegalStateException.
    throw new IllegalStateException("Not implemented");
  }

  @Override
  public String toString() {
    // The name is used as the display text, for example when the type appears in a list.
    return getName();
  }
}
