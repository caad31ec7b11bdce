package com.intellij.javascript.nodejs.packages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** npm's rules for package names. */
public class NodePackageUtil {
  /** Why npm would refuse the name for a package, null when it takes it. */
  @Nullable
  public static String validateNpmPackageName(@NotNull String name) {
    if (name.isEmpty()) return "Package name cannot be empty";
    if (name.length() > 214) return "Package name cannot be longer than 214 characters";
    if (name.startsWith(".") || name.startsWith("_")) return "Package name cannot start with a period or an underscore";
    if (!name.trim().equals(name)) return "Package name cannot contain leading or trailing spaces";
    if (name.equalsIgnoreCase("node_modules") || name.equalsIgnoreCase("favicon.ico")) return "Package name '" + name + "' is blacklisted";
    if (!name.toLowerCase(Locale.ROOT).equals(name)) return "Package name cannot contain capital letters";
    boolean scoped = name.startsWith("@") && name.indexOf('/') > 1 && !name.endsWith("/");
    String[] parts = scoped ? name.substring(1).split("/", 2) : new String[]{name};
    for (String part : parts) {
      if (!URLEncoder.encode(part, StandardCharsets.UTF_8).equals(part)) return "Package name can only contain URL-friendly characters";
    }
    return null;
  }
}
