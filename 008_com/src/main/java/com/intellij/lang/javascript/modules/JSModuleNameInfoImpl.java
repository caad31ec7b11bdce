package com.intellij.lang.javascript.modules;

import com.intellij.javascript.JSFileReference;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * A module name made from a path: the path without the imported file's extension (unless an extension is forced).
 */
public class JSModuleNameInfoImpl implements JSModuleNameInfo {
  @NotNull private final String myPath;
  @NotNull private final VirtualFile myModuleFileOrDirectory;
  @NotNull private final VirtualFile myResolvedFile;
  @NotNull private final PsiElement myPlace;
  @NotNull private final String myModuleName;

  public JSModuleNameInfoImpl(@NotNull String path,
                              @NotNull VirtualFile moduleFileOrDirectory,
                              @NotNull VirtualFile resolvedFile,
                              @NotNull PsiElement place,
                              @NotNull String[] extensions,
                              boolean forceExtension) {
    myPath = path;
    myModuleFileOrDirectory = moduleFileOrDirectory;
    myResolvedFile = resolvedFile;
    myPlace = place;
    // A folder, or a forced extension, keeps the path whole.
    String extension = moduleFileOrDirectory.isDirectory() || forceExtension ? null : JSFileReference.findExtension(path, extensions);
    // The found extension's length is cut off the end. If ".js" is found for "./a.js", the name is
    // "./a".
    myModuleName = extension != null ? path.substring(0, path.length() - extension.length()) : path;
  }

  @NotNull
  @Override
  public String getModuleName() {
    return myModuleName;
  }

  @Override
  public boolean isValid() {
    // An empty name, or a resolved file that is no longer valid, makes the info unusable, and
    // createFixDescriptionFromFile then gives no fix.
    return !myModuleName.isEmpty() && myResolvedFile.isValid();
  }

  @NotNull
  @Override
  public String getPath() {
    return myPath;
  }

  @NotNull
  @Override
  public VirtualFile getModuleFileOrDirectory() {
    return myModuleFileOrDirectory;
  }

  @NotNull
  @Override
  public VirtualFile getResolvedFile() {
    return myResolvedFile;
  }

  @Override
  public String toString() {
    return myModuleName;
  }
}
