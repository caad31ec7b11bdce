package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;

import java.util.Arrays;
import java.util.Objects;

/**
 * The arguments of the fixes of errors: the file, the one-based range of the error and the errors' codes.
 */
public class TypeScriptGetCodeFixesRequestArgs implements JSLanguageServiceObject {
  public LocalFilePath file;
  public int startLine;
  public int startOffset;
  public int endLine;
  public int endOffset;
  public int[] errorCodes;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TypeScriptGetCodeFixesRequestArgs other = (TypeScriptGetCodeFixesRequestArgs)o;
    // The file is compared by its string form, so two LocalFilePath objects of one path match; the
    // codes are compared element by element, order included.
    return startLine == other.startLine && startOffset == other.startOffset && endLine == other.endLine && endOffset == other.endOffset &&
           Objects.equals(String.valueOf(file), String.valueOf(other.file)) && Arrays.equals(errorCodes, other.errorCodes);
  }

  @Override
  public int hashCode() {
    // Hashes the same parts equals compares, in the same forms, so equal arguments always give
    // equal hashes.
    return Objects.hash(String.valueOf(file), startLine, startOffset, endLine, endOffset, Arrays.hashCode(errorCodes));
  }
}
