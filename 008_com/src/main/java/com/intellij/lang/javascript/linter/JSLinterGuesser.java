package com.intellij.lang.javascript.linter;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/** Guesses the linters a project uses: those its package.json files depend on. */
public final class JSLinterGuesser {
  /**
   * npm package names, matched exactly as dependency names; a scoped or renamed package is not
   * found.
   */
  private static final List<String> LINTER_PACKAGES = Arrays.asList("eslint", "jshint", "jscs", "standard", "tslint", "stylelint");

  private JSLinterGuesser() {
  }

  /** The linter packages the project's package.json files depend on (notify: whether the user is told; nothing to tell here). */
  @NotNull
  public static Set<String> guessLinters(@NotNull Project project, boolean notify) {
    // A TreeSet keeps the result sorted by name and free of duplicates when several package.json
    // files name the same linter.
    Set<String> linters = new TreeSet<>();
    for (VirtualFile packageJson : PackageJsonFileManager.getInstance(project).getValidPackageJsonFiles()) {
      PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
      for (String linter : LINTER_PACKAGES) {
        // Any type of dependency counts, not only "dependencies".
        if (data.isDependencyOfAnyType(linter)) linters.add(linter);
      }
    }
    return linters;
  }
}
