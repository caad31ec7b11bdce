package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;

/**
 * The arguments of a command about a place in a file: the file and the place's one-based line and offset in that line.
 */
public class TypeScriptFileLocationRequestArgs implements JSLanguageServiceObject {
  public LocalFilePath file;
  public int line;
  /**
   * One-based, like line: the first character of a line is offset 1.
   */
  public int offset;
}
