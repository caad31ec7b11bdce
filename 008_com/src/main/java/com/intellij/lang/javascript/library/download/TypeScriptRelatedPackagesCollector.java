package com.intellij.lang.javascript.library.download;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The "@types" packages a downloaded one depends on, in turn through those found in the types folder: the short names
 * ("node" of "@types/node") of its package.json's "@types/..." dependencies.
 */
public class TypeScriptRelatedPackagesCollector {
  private static final String TYPES_PREFIX = "@types/";

  private final File myPackageDirectory;
  private final VirtualFile myTypesDirectory;

  public TypeScriptRelatedPackagesCollector(@NotNull File packageDirectory, @NotNull VirtualFile typesDirectory) {
    myPackageDirectory = packageDirectory;
    myTypesDirectory = typesDirectory;
  }

  @NotNull
  public Set<String> collectShortPackageNames() {
    // Insertion order is kept, so names come out breadth-first in the order found. The set also
    // stops cycles, because a name is queued only the first time it is added.
    Set<String> result = new LinkedHashSet<>();
    Deque<File> packages = new ArrayDeque<>();
    packages.add(myPackageDirectory);
    while (!packages.isEmpty()) {
      // The first pass reads the downloaded package's own package.json. Later passes read "<types
      // folder>/<name>/package.json".
      for (String name : readTypesDependencies(new File(packages.poll(), "package.json"))) {
        // The downloaded package itself is never listed, even when a dependency points back at it.
        // Example: a depends on @types/b, and b on @types/a and @types/c; the result is [b, c].
        if (name.equals(myPackageDirectory.getName()) || !result.add(name)) continue;
        packages.add(new File(myTypesDirectory.getPath(), name));
      }
    }
    return result;
  }

  @NotNull
  private static Set<String> readTypesDependencies(@NotNull File packageJson) {
    Set<String> names = new LinkedHashSet<>();
    // A missing package.json gives no dependencies rather than an error.
    if (!packageJson.isFile()) return names;
    try {
      // An unreadable file or bad JSON is caught below and counts as no dependencies.
      JsonElement root = JsonParser.parseString(new String(Files.readAllBytes(packageJson.toPath()), StandardCharsets.UTF_8));
      JsonElement dependencies = root.isJsonObject() ? ((JsonObject)root).get("dependencies") : null;
      if (dependencies != null && dependencies.isJsonObject()) {
        for (String name : ((JsonObject)dependencies).keySet()) {
          // Only "dependencies" is read. "@types/node" is kept as "node", and other packages are
          // skipped.
          if (name.startsWith(TYPES_PREFIX)) names.add(name.substring(TYPES_PREFIX.length()));
        }
      }
    }
    catch (IOException | RuntimeException ignored) {
    }
    return names;
  }
}
