package com.intellij.javascript.nodejs;

import org.jetbrains.annotations.Nullable;

/** The sections of package.json that list dependencies, by their property names. */
public enum PackageJsonDependency {
  /**
   * The constant names are exactly the package.json property names, since findDependencyByName
   * compares with name().
   */
  dependencies,
  devDependencies,
  peerDependencies,
  optionalDependencies,
  bundledDependencies;

  @Nullable
  public static PackageJsonDependency findDependencyByName(@Nullable String name) {
    for (PackageJsonDependency dependency : values()) {
      // The match is case-sensitive, and a null or unknown name gives null.
      if (dependency.name().equals(name)) {
        return dependency;
      }
    }
    return null;
  }
}
