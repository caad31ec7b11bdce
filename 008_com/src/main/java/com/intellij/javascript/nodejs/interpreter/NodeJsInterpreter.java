package com.intellij.javascript.nodejs.interpreter;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.util.text.SemVer;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Node.js interpreter of some {@link NodeJsInterpreterType}, known by its reference name (for a local one, its path).
 */
public abstract class NodeJsInterpreter {
  @NotNull
  public abstract String getReferenceName();

  @NotNull
  public abstract String getPresentableName();

  @NotNull
  public abstract NodeJsInterpreterType<? extends NodeJsInterpreter> getType();

  /**
   * @return null when the interpreter can be used, else what is wrong with it
   */
  @Nullable
  public abstract String validate(@Nullable Project project);

  /**
   * @return null when the version has not been fetched yet; a ref holding null when it could not be found
   */
  @Nullable
  public abstract Ref<SemVer> getCachedVersion();

  /** Fetches the version in the background and hands it (null if it could not be found) to the consumer. */
  public abstract void fetchVersion(@NotNull Consumer<? super SemVer> consumer);

  @NotNull
  public NodeJsInterpreterRef toRef() {
    return NodeJsInterpreterRef.create(this);
  }

  /**
   * Equal only for the same class and reference name. So a local and a WSL interpreter are never
   * equal, while two instances for one path are.
   */
  @Override
  public boolean equals(Object o) {
    return o != null && getClass() == o.getClass() && getReferenceName().equals(((NodeJsInterpreter)o).getReferenceName());
  }

  /**
   * Uses the reference name alone, which matches equals.
   */
  @Override
  public int hashCode() {
    return getReferenceName().hashCode();
  }

  @Override
  public String toString() {
    return getPresentableName();
  }
}
