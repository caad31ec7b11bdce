// Stand-in for the host IDE's platform: a named piece of text sent along with a logged error.
package com.intellij.openapi.diagnostic;

public class Attachment {
  private final String myPath;
  private final String myContent;

  public Attachment(String path, String content) {
    myPath = path;
    myContent = content;
  }

  public String getPath() { return myPath; }
  public String getDisplayText() { return myContent; }
}
