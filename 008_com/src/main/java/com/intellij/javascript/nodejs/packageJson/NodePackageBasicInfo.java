package com.intellij.javascript.nodejs.packageJson;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A package as a registry search lists it: its name and description. */
public class NodePackageBasicInfo {
  private final String myName;
  private final String myDescription;

  public NodePackageBasicInfo(@NotNull String name, @Nullable String description) {
    myName = name;
    myDescription = description;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public String getDescription() {
    return myDescription;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NodePackageBasicInfo && myName.equals(((NodePackageBasicInfo)o).myName) &&
           java.util.Objects.equals(myDescription, ((NodePackageBasicInfo)o).myDescription);
  }

  @Override
  public int hashCode() {
    // Hashes the name only, which stays consistent with equals because equal infos share a name.
    // Infos that differ only in their description collide.
    return myName.hashCode();
  }

  @Override
  public String toString() {
    // Gives, for example, "lodash - Lodash modular utilities", or just "lodash" when there is no
    // description.
    return myName + (myDescription != null ? " - " + myDescription : "");
  }
}
