package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

/**
 * The projects the service holds, each with its config and files ("projectsInfo").
 */
public class TypeScriptIDEGetProjectsInfoRequest extends TypeScriptCommandWithArguments<Object> {
  public TypeScriptIDEGetProjectsInfoRequest() {
    // No arguments: the answer lists every project the service holds.
    super("projectsInfo");
  }
}
