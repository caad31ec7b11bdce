package com.intellij.lang.typescript.tsconfig.checkers;

import com.intellij.lang.typescript.tsconfig.TypeScriptFileInclude;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The inclusion of a file no tsconfig takes in: the file alone.
 */
public final class TypeScriptSimpleFileInclude implements TypeScriptFileInclude {
  @NotNull private final VirtualFile myFile;

  public TypeScriptSimpleFileInclude(@NotNull VirtualFile file) {
    myFile = file;
  }

  @Override
  public boolean accept(@NotNull VirtualFile file) {
    // Only that exact file is taken in.
    return myFile.equals(file);
  }

  @NotNull
  @Override
  public Set<VirtualFile> getRootFiles(@NotNull Project project) {
    // An immutable set of just the file.
    return Collections.singleton(myFile);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypeScriptSimpleFileInclude && myFile.equals(((TypeScriptSimpleFileInclude)o).myFile);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }
}
