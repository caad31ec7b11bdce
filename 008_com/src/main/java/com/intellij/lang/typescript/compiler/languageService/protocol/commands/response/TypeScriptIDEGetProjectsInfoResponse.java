package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse;

/**
 * The projects the service holds.
 */
public class TypeScriptIDEGetProjectsInfoResponse implements JSLanguageServiceResponse {
  public IDEGetProjectsInfo[] body;

  /** A project: its name (its config's path) and its files. */
  public static class IDEGetProjectsInfo {
    /**
     * The config's path, as sent to openExternalProject.
     */
    public String projectName;
    public IDEGetProjectsFileInfo[] fileInfos;
  }

  /** A file of a project: whether it is open in an editor, and whether it lies outside the project's folders. */
  public static class IDEGetProjectsFileInfo {
    public String fileName;
    /**
     * Open files hold the IDE's text rather than the disk's.
     */
    public boolean isOpen;
    public boolean isExternal;
  }
}
