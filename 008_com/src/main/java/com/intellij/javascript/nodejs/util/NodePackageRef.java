package com.intellij.javascript.nodejs.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Either a constant package (a folder) or a reference to one by name ("npm", "yarn", the project's package manager),
 * resolved where it is used.
 */
public final class NodePackageRef {
  private final NodePackage myConstantPackage;
  private final String myReferenceName;

  /**
   * Through the factories exactly one of the two is non-null.
   */
  private NodePackageRef(@Nullable NodePackage constantPackage, @Nullable String referenceName) {
    myConstantPackage = constantPackage;
    myReferenceName = referenceName;
  }

  @NotNull
  public static NodePackageRef create(@NotNull NodePackage constantPackage) {
    return new NodePackageRef(constantPackage, null);
  }

  @NotNull
  public static NodePackageRef create(@NotNull String referenceName) {
    return new NodePackageRef(null, referenceName);
  }

  @Nullable
  public NodePackage getConstantPackage() {
    return myConstantPackage;
  }

  @Nullable
  public String getReferenceName() {
    return myReferenceName;
  }

  /** The package's path or the reference's name, as stored in settings. */
  @NotNull
  public String getIdentifier() {
    // For example, "/usr/lib/node_modules/npm" or "npm". Paths use forward slashes, so the stored
    // value is the same on every OS.
    return myConstantPackage != null ? myConstantPackage.getSystemIndependentPath() : myReferenceName;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof NodePackageRef)) return false;
    NodePackageRef ref = (NodePackageRef)o;
    // A constant package and a reference name with the same text are never equal.
    return java.util.Objects.equals(myConstantPackage, ref.myConstantPackage) && java.util.Objects.equals(myReferenceName, ref.myReferenceName);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(myConstantPackage, myReferenceName);
  }

  @Override
  public String toString() {
    return getIdentifier();
  }
}
