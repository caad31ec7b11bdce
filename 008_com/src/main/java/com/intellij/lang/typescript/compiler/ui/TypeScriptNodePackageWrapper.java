package com.intellij.lang.typescript.compiler.ui;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerState;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The typescript package the settings choose: the folder they name, else the project's own (a dependency in its node_modules).
 */
public final class TypeScriptNodePackageWrapper {
  /**
   * Static helpers only.
   */
  private TypeScriptNodePackageWrapper() {
  }

  @NotNull
  public static NodePackageDescriptor createDescriptor(@NotNull Project project, @NotNull TypeScriptCompilerSettings settings) {
    return new NodePackageDescriptor(TypeScriptServerState.TYPESCRIPT_PACKAGE);
  }

  @NotNull
  public static NodePackage getPackageFromSettings(@NotNull Project project,
                                                   @NotNull NodePackageDescriptor descriptor,
                                                   @NotNull TypeScriptCompilerSettings settings,
                                                   @Nullable NodeJsInterpreter interpreter) {
    String directory = settings.getTypeScriptServiceDirectory();
    // The settings' folder counts only under the service-directory version type and only when one
    // is set; otherwise it is ignored.
    if (settings.getVersionType() == TypeScriptCompilerSettings.TypeScriptCompilerVersionType.SERVICE_DIRECTORY && directory != null) {
      return descriptor.createPackage(directory);
    }
    // Otherwise the first direct typescript dependency found from the project's base folder, using
    // the interpreter where one is given.
    return descriptor.findFirstDirectDependencyPackage(project, interpreter, project.getBaseDir());
  }
}
