package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;

/**
 * Errors the service found, a file at a time.
 */
public class TypeScriptDiagnosticsResponse implements JSLanguageServiceResponse {
  public DiagnosticsResponseInfo[] infos;

  /** The errors of a file. */
  public static class DiagnosticsResponseInfo {
    public LocalFilePath file;
    public DiagnosticsResponseDiagnostics[] diagnostics;
  }

  /**
   * An error: its one-based range, text, the compiler's code for it, its category ("error", "warning", "suggestion") and the tool
   * that reported it, where not the compiler.
   */
  public static class DiagnosticsResponseDiagnostics {
    public TypeScriptResponseCommon.Location start;
    public TypeScriptResponseCommon.Location end;
    public String text;
    /**
     * Stays -1 where the service sends no code, so it marks a missing code.
     */
    public int code = -1;
    public String category;
    /**
     * Null where the compiler itself reported the error.
     */
    public String source;
  }
}
