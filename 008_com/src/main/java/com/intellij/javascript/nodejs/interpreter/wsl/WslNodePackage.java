package com.intellij.javascript.nodejs.interpreter.wsl;

import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A package inside a WSL distribution, known by its path there ({@code \\wsl$\DISTRIBUTION\...} seen from Windows).
 */
public class WslNodePackage extends NodePackage {
  public WslNodePackage(@NotNull String path) {
    super(path);
  }

  /** A path under {@code \\wsl$\} (or {@code //wsl$/}) names a package inside a distribution; any other path, none. */
  @Nullable
  public static WslNodePackage createIfWslPackagePath(@NotNull String path) {
    if (StringUtil.startsWithIgnoreCase(path, "\\\\wsl$\\") || StringUtil.startsWithIgnoreCase(path, "//wsl$/")) {
      return new WslNodePackage(path);
    }
    return null;
  }

  /** The package a ref names, looked up in the interpreter's distribution: its global node_modules beside the interpreter. */
  @Nullable
  public static NodePackage resolvePackageRefAsWsl(@NotNull WslNodeInterpreter interpreter, @NotNull NodePackageRef ref) {
    NodePackage constant = ref.getConstantPackage();
    if (constant != null) {
      return constant;
    }
    String name = ref.getReferenceName();
    if (name == null || interpreter.getDistribution() == null) {
      return null;
    }
    String interpreterPath = interpreter.getInterpreterPath();
    String binDir = interpreterPath.substring(0, Math.max(0, interpreterPath.lastIndexOf('/')));
    String prefix = binDir.endsWith("/bin") ? binDir.substring(0, binDir.length() - "/bin".length()) : binDir;
    String windowsPath = interpreter.getDistribution().getWindowsPath(prefix + "/lib/node_modules/" + name);
    return windowsPath == null ? null : new WslNodePackage(windowsPath);
  }
}
