package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;

import java.util.Objects;

/**
 * What to compile: a file (with its config), or a config's whole project; whether its errors are wanted, whether it is written even
 * when it has errors, and the roots the deprecated settings' "$" macros stand for.
 */
public class TypeScriptCompileFileArgs implements JSLanguageServiceObject {
  public LocalFilePath file;
  public LocalFilePath projectFileName;
  public boolean includeErrors;
  public boolean force;
  public LocalFilePath contentRootForMacro;
  public LocalFilePath sourceRootForMacro;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TypeScriptCompileFileArgs other = (TypeScriptCompileFileArgs)o;
    // The macro roots are left out, so args that differ only in them are equal. Paths compare by
    // their text, with null as "null".
    return includeErrors == other.includeErrors && force == other.force &&
           Objects.equals(String.valueOf(file), String.valueOf(other.file)) &&
           Objects.equals(String.valueOf(projectFileName), String.valueOf(other.projectFileName));
  }

  @Override
  public int hashCode() {
    // Built from the same fields as equals, so equal args hash alike.
    return Objects.hash(String.valueOf(file), String.valueOf(projectFileName), includeErrors, force);
  }
}
