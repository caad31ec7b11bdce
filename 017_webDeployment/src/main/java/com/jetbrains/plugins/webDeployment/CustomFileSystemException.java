package com.jetbrains.plugins.webDeployment;

import org.apache.commons.vfs2.FileSystemException;

/**
 * A transfer failure with a message of its own (shown as it is).
 */
public class CustomFileSystemException extends FileSystemException {
  public CustomFileSystemException(String message) {
    super(message);
  }

  /**
   * FileSystemException treats the string as a message code; returning the code shows the text as
   * given.
   */
  @Override
  public String getMessage() {
    return getCode();
  }
}
