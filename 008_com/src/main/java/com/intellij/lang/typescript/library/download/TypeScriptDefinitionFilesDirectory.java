package com.intellij.lang.typescript.library.download;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/** The folder where downloaded type definitions ("@types" packages) are kept for all projects. */
public final class TypeScriptDefinitionFilesDirectory {
  private TypeScriptDefinitionFilesDirectory() { }

  /** The global "node_modules/@types" folder under the system folder, or null while nothing was downloaded. */
  @Nullable
  public static VirtualFile getGlobalTypesDirectory() {
    File dir = new File(getGlobalTypesTopDirectory(), "node_modules/@types");
    // The disk is checked first, so the result is null until npm has created the folder.
    return dir.isDirectory() ? LocalFileSystem.getInstance().findFileByIoFile(dir) : null;
  }

  /** The folder npm installs the "@types" packages in (its node_modules holds them). */
  public static String getGlobalTypesTopDirectory() {
    // Under the system folder, so every project shares the downloaded packages.
    return new File(PathManager.getSystemPath(), "javascript/typings").getPath();
  }

  /** The folder of the named "@types" package. */
  public static String getGlobalTypesTargetPath(String name) {
    // For "node" this is <system>/javascript/typings/node_modules/@types/node; the folder may not
    // exist yet.
    return new File(getGlobalTypesTopDirectory(), "node_modules/@types/" + name).getPath();
  }
}
