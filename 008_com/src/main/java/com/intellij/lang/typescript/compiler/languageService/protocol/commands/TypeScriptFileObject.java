package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The argument of a command about one file: the file, and the config it belongs to where that config has a name of its own.
 */
public class TypeScriptFileObject implements JSLanguageServiceObject {
  public LocalFilePath file;
  public LocalFilePath projectFileName;

  @NotNull
  static TypeScriptFileObject create(@NotNull String path, @Nullable String projectFileName) {
    TypeScriptFileObject object = new TypeScriptFileObject();
    object.file = LocalFilePath.create(path);
    // A null config stays null rather than becoming a path.
    object.projectFileName = projectFileName == null ? null : LocalFilePath.create(projectFileName);
    return object;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TypeScriptFileObject other = (TypeScriptFileObject)o;
    // Paths compare by their text, so separate LocalFilePath objects for one path are equal; a
    // null field compares as the text "null".
    return Objects.equals(String.valueOf(file), String.valueOf(other.file)) &&
           Objects.equals(String.valueOf(projectFileName), String.valueOf(other.projectFileName));
  }

  @Override
  public int hashCode() {
    // Built from the same texts as equals.
    return Objects.hash(String.valueOf(file), String.valueOf(projectFileName));
  }
}
