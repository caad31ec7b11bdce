package com.intellij.lang.javascript.buildTools.grunt.rc;

import com.intellij.javascript.nodejs.util.NodePackage;

import org.jetbrains.annotations.NotNull;

/** What a Grunt run takes from the user's own settings rather than from the shared configuration: the grunt-cli package. */
public class GruntNonSharedSettings {
  /**
   * Never null. A package with an empty path means none was found, which callers check with
   * isEmptyPath.
   */
  private final NodePackage myGruntCliPackage;

  public GruntNonSharedSettings(@NotNull NodePackage gruntCliPackage) {
    myGruntCliPackage = gruntCliPackage;
  }

  @NotNull
  public NodePackage getGruntCliPackage() {
    return myGruntCliPackage;
  }
}
