package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A dotted name such as "a.b.c": its innermost component ("c") and the name it is qualified by ("a.b", null for a
 * top-level name).
 */
public interface JSQualifiedName {
  /**
   * Only the last component: "c" for "a.b.c".
   */
  @NotNull
  String getName();

  /** The whole dotted text, "a.b.c". */
  @NotNull
  String getQualifiedName();

  /**
   * The qualifier "a.b"; null for a top-level name.
   */
  @Nullable
  JSQualifiedName getParent();

  /** The components from the outermost on: ["a", "b", "c"]. */
  @NotNull
  List<String> toComponents();
}
