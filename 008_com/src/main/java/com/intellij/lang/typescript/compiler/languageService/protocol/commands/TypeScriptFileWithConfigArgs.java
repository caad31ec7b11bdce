package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;

/**
 * The argument naming a config (tsconfig.json file) of the service.
 */
public class TypeScriptFileWithConfigArgs implements JSLanguageServiceObject {
  /**
   * The config's path; a command sent without this argument covers every config instead.
   */
  public LocalFilePath projectFileName;
}
