package com.intellij.lang.typescript.modules;

import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Node-style resolution of module names as TypeScript does it. */
public class TypeScriptNodeReference {
  private TypeScriptNodeReference() { }

  /**
   * Resolves a name in a folder as TypeScript's node resolution does: with the TypeScript extensions, and a package
   * folder's main file being the typings its package.json names, else its js next main, else its main.
   */
  public static class TypeScriptNodeModuleDirectorySearchProcessor extends NodeModuleDirectorySearchProcessor {
    @NotNull private final Project myProject;

    public TypeScriptNodeModuleDirectorySearchProcessor(@NotNull Project project) {
      myProject = project;
    }

    @Override
    protected String[] getExtensions() {
      // The TypeScript extensions with their leading dots, so a bare name tries the TypeScript
      // file kinds.
      return TypeScriptSimpleModuleReference.getAllTsExtensionsWithDot();
    }

    @Nullable
    @Override
    protected String findPathInPackageJson(@NotNull VirtualFile json) {
      // A package folder resolves to the default main that its package.json data gives.
      return PackageJsonUtil.getOrCreateData(json).getDefaultMain();
    }
  }
}
