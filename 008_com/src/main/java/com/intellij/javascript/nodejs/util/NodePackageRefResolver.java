package com.intellij.javascript.nodejs.util;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Turns a package ref into the package it stands for. */
public interface NodePackageRefResolver {
  @Nullable
  NodePackage resolve(@NotNull NodePackageRef ref, @Nullable NodeJsInterpreter interpreter);

  /** Whether the ref (resolved to the package) names a usable package. */
  default boolean isValidPackage(NodePackageRef ref, @Nullable NodePackage nodePackage) {
    return nodePackage != null && nodePackage.isValid();
  }
}
