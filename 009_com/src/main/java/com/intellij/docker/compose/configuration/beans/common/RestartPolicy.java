package com.intellij.docker.compose.configuration.beans.common;

import com.fasterxml.jackson.annotation.JsonValue;

/** A service's "restart" value. */
public final class RestartPolicy {
  private final String myValue;

  /**
   * Only noRestart() makes one.
   */
  private RestartPolicy(String value) {
    myValue = value;
  }

  public static RestartPolicy noRestart() {
    return new RestartPolicy("no");
  }

  /**
   * Serialized as its bare string value rather than as an object.
   */
  @JsonValue
  public String getValue() {
    return myValue;
  }
}
