package com.intellij.javascript.jest;

import com.intellij.javascript.nodejs.util.NodePackageDescriptor;

import org.jetbrains.annotations.NotNull;

/** Jest's package and its configuration files. */
public final class JestUtil {
  /**
   * The package is described by the names "jest" and "jest-cli".
   */
  public static final NodePackageDescriptor PKG_DESCRIPTOR = new NodePackageDescriptor("jest", "jest-cli");

  private JestUtil() {
  }

  /** Whether the file is one of Jest's own configuration files: jest.config.json, jest.config.js, ... */
  public static boolean isJestConfigFile(@NotNull String fileName) {
    // The prefix accepts any extension, e.g. jest.config.ts, while "jest.json" must match exactly.
    return fileName.startsWith("jest.config.") || fileName.equals("jest.json");
  }
}
