package com.jetbrains.plugins.webDeployment.config;

/**
 * What a settings check found wrong: the message, and the name of the field to point at (HOST, PORT, USERNAME,
 * PRIVATE_KEY_FILE).
 */
public class ErrorMessageAndField {
  private final String myMessage;
  private final String myField;

  public ErrorMessageAndField(String message, String field) {
    myMessage = message;
    myField = field;
  }

  public String getMessage() {
    return myMessage;
  }

  public String getField() {
    return myField;
  }

  @Override
  public String toString() {
    // The field comes first, so a port error prints as "PORT: " followed by the message.
    return myField + ": " + myMessage;
  }
}
