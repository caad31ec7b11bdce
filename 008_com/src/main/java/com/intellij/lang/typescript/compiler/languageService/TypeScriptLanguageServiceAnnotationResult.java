package com.intellij.lang.typescript.compiler.languageService;

import com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An error the TypeScript service reported: with the compiler's code for it (-1 for none) and the tool that reported it, where not
 * the compiler. A suggestion (not an error to show as one) has the category "hide".
 */
public class TypeScriptLanguageServiceAnnotationResult extends JSLanguageServiceAnnotationResult {
  private final int myErrorCode;
  @Nullable private final String mySource;

  /** An error of the whole file (at its start), of no code. */
  public TypeScriptLanguageServiceAnnotationResult(@NotNull String description, @Nullable String absoluteFilePath) {
    this(description, absoluteFilePath, "error", 1, 1, 1, 1, -1, null);
  }

  public TypeScriptLanguageServiceAnnotationResult(@NotNull String description, @Nullable String absoluteFilePath, @Nullable String category,
                                                   int line, int column, int endLine, int endColumn, int errorCode, @Nullable String source) {
    super(description, null, absoluteFilePath, category, line, column, endLine, endColumn);
    myErrorCode = errorCode;
    mySource = source;
  }

  /** The error of the file as the service describes it (its one-based range). */
  @NotNull
  public static TypeScriptLanguageServiceAnnotationResult buildAnnotation(@Nullable String fileName,
                                                                         @NotNull TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics diagnostic) {
    TypeScriptResponseCommon.Location start = diagnostic.start;
    TypeScriptResponseCommon.Location end = diagnostic.end != null ? diagnostic.end : start;
    // Only "suggestion" is mapped to "hide"; any other category, null included, passes through
    // unchanged.
    String category = "suggestion".equals(diagnostic.category) ? "hide" : diagnostic.category;
    // String.valueOf turns a null text into "null", so the description is never null. Lines and
    // offsets are kept one-based as the service sends them.
    return new TypeScriptLanguageServiceAnnotationResult(String.valueOf(diagnostic.text), fileName, category,
                                                         start == null ? 1 : start.line, start == null ? 1 : start.offset,
                                                         end == null ? 1 : end.line, end == null ? 1 : end.offset,
                                                         diagnostic.code, diagnostic.source);
  }

  public int getErrorCode() {
    return myErrorCode;
  }

  @Nullable
  public String getSource() {
    return mySource;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TypeScriptLanguageServiceAnnotationResult)) return false;
    TypeScriptLanguageServiceAnnotationResult other = (TypeScriptLanguageServiceAnnotationResult)o;
    // Compares range, code, description, path and category but not the source. Two reports
    // differing only in the tool that made them are equal and collapse in a set.
    return getLine() == other.getLine() && getColumn() == other.getColumn() && getEndLine() == other.getEndLine() &&
           getEndColumn() == other.getEndColumn() && myErrorCode == other.myErrorCode && getDescription().equals(other.getDescription()) &&
           Objects.equals(getAbsoluteFilePath(), other.getAbsoluteFilePath()) && Objects.equals(getCategory(), other.getCategory());
  }

  @Override
  public int hashCode() {
    // Hashes a subset of the fields equals compares, so equal results hash alike.
    return Objects.hash(getDescription(), getAbsoluteFilePath(), getLine(), getColumn(), myErrorCode);
  }
}
