package com.intellij.javascript.nodejs.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A package on disk, known by its folder (the folder holding its package.json).
 */
public class NodePackage {
  private final String mySystemIndependentPath;

  public NodePackage(@NotNull String path) {
    // Stored with forward slashes, so "C:\a\b" and "C:/a/b" give equal packages with the same
    // hash.
    mySystemIndependentPath = FileUtil.toSystemIndependentName(path);
  }

  @NotNull
  public String getSystemIndependentPath() {
    return mySystemIndependentPath;
  }

  @NotNull
  public String getSystemDependentPath() {
    return FileUtil.toSystemDependentName(mySystemIndependentPath);
  }

  @NotNull
  public String getPresentablePath() {
    return getSystemDependentPath();
  }

  /** The package's name: the name of its folder. */
  @NotNull
  public String getName() {
    // For a scoped package only the last part counts: ".../@types/node" gives "node".
    return PathUtil.getFileName(mySystemIndependentPath);
  }

  public boolean isEmptyPath() {
    // True for an empty or whitespace-only path, which is what an unset field yields.
    return StringUtil.isEmptyOrSpaces(mySystemIndependentPath);
  }

  /** Whether the folder exists and holds a package.json. */
  public boolean isValid() {
    return !isEmptyPath() && new File(getSystemDependentPath(), "package.json").isFile();
  }

  /** Whether the folder's name is the package's name (for a scoped package, the last part of it). */
  public boolean nameMatches(@NotNull String packageName) {
    // Both sides are cut to their last path part, so "@angular/cli" matches a folder named "cli".
    return PathUtil.getFileName(mySystemIndependentPath).equals(PathUtil.getFileName(packageName));
  }

  /** The version its package.json gives, or null. */
  public SemVer getVersion() {
    // Reads the disk on every call. A missing, unreadable or non-object package.json, or a
    // non-primitive "version", gives null.
    JsonObject packageJson = readPackageJson(new File(getSystemDependentPath()));
    JsonElement version = packageJson != null ? packageJson.get("version") : null;
    return version != null && version.isJsonPrimitive() ? SemVer.parseFromText(version.getAsString()) : null;
  }

  /** What is wrong with the package for a user who chose it as {@code packageName}, or null when it is fine. */
  @Nullable
  public String getErrorMessage(@NotNull String packageName) {
    // The checks run in this order, and only the first problem found is reported: empty, relative,
    // not a folder, no package.json.
    if (isEmptyPath()) {
      return "Please specify " + packageName + " package";
    }
    File dir = new File(getSystemDependentPath());
    if (!dir.isAbsolute()) {
      return "Please specify " + packageName + " package: absolute path expected";
    }
    if (!dir.isDirectory()) {
      return "Please specify " + packageName + " package correctly: no such directory \"" + getSystemDependentPath() + "\"";
    }
    if (!isValid()) {
      return "Please specify " + packageName + " package correctly: package.json not found in \"" + getSystemDependentPath() + "\"";
    }
    return null;
  }

  /** The package's own executable: the "bin" entry of its package.json for its folder's name. */
  @Nullable
  public File findBinFile() {
    // Looks up the bin entry named after the folder: ".../node_modules/typescript" looks up
    // bin.typescript.
    return findBinFile(new File(getSystemDependentPath()), PathUtil.getFileName(mySystemIndependentPath), null);
  }

  /**
   * The executable a package names in its package.json "bin" (a string, or an object whose entry {@code binName} is
   * taken), else the file at {@code failoverBinPath}; null when that file does not exist either.
   */
  @Nullable
  public static File findBinFile(@NotNull File packageDir, @NotNull String binName, @Nullable String failoverBinPath) {
    JsonObject packageJson = readPackageJson(packageDir);
    String binPath = null;
    JsonElement bin = packageJson != null ? packageJson.get("bin") : null;
    // A string "bin" is used whatever binName is asked for.
    if (bin != null && bin.isJsonPrimitive()) {
      binPath = bin.getAsString();
    }
    else if (bin != null && bin.isJsonObject()) {
      JsonElement entry = bin.getAsJsonObject().get(binName);
      if (entry != null && entry.isJsonPrimitive()) {
        binPath = entry.getAsString();
      }
    }
    if (binPath != null) {
      // Resolved against the package folder. A named bin whose file is missing falls through to
      // the failover path.
      File file = new File(packageDir, FileUtil.toSystemDependentName(binPath));
      if (file.isFile()) {
        return file;
      }
    }
    if (failoverBinPath != null) {
      File file = new File(packageDir, failoverBinPath);
      if (file.isFile()) {
        return file;
      }
    }
    return null;
  }

  @Nullable
  private static JsonObject readPackageJson(@NotNull File packageDir) {
    File file = new File(packageDir, "package.json");
    if (!file.isFile()) {
      return null;
    }
    try {
      // Malformed JSON makes gson throw a RuntimeException, which is caught below, so any parse
      // failure yields null.
      JsonElement json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
      return json.isJsonObject() ? json.getAsJsonObject() : null;
    }
    catch (IOException | RuntimeException e) {
      return null;
    }
  }

  /** The first package of the names that the project depends on (or that the interpreter has globally), else an empty one. */
  @NotNull
  public static NodePackage findPreferredPackage(@NotNull Project project,
                                                 @NotNull List<String> packageNames,
                                                 @Nullable NodeJsInterpreter interpreter) {
    return new NodePackageDescriptor(packageNames).findFirstDirectDependencyPackage(project, interpreter, null);
  }

  /** The package of that name the project depends on (or the interpreter has globally); null when there is none. */
  @Nullable
  public static NodePackage findDefaultPackage(@NotNull Project project, @NotNull String packageName, @Nullable NodeJsInterpreter interpreter) {
    NodePackage pkg = new NodePackageDescriptor(packageName).findFirstDirectDependencyPackage(project, interpreter, null);
    // The empty-path package that stands for "none found" becomes null here.
    return pkg.isEmptyPath() ? null : pkg;
  }

  @Override
  public boolean equals(Object o) {
    // Equal only when the normalized path strings are equal. Symlinks and letter case are not
    // resolved.
    return o instanceof NodePackage && mySystemIndependentPath.equals(((NodePackage)o).mySystemIndependentPath);
  }

  @Override
  public int hashCode() {
    return mySystemIndependentPath.hashCode();
  }

  @Override
  public String toString() {
    return getPresentablePath();
  }
}
