package com.intellij.docker.compose.configuration.beans.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;

/** A service's command or entrypoint: one line for the shell's splitting, or a list of words. */
public final class DockerComposeCommand {
  private final Object myValue;

  /**
   * A string value becomes one line; a list value becomes words through the other constructor.
   */
  @JsonCreator
  public DockerComposeCommand(String line) {
    myValue = line;
  }

  @JsonCreator
  public DockerComposeCommand(List<String> words) {
    myValue = words;
  }

  @JsonValue
  public Object getCommand() {
    return myValue;
  }

  @Override
  public String toString() {
    // Words are joined with single spaces and no quoting: ["a", "b c"] gives "a b c".
    return myValue instanceof List ? String.join(" ", (List<String>)myValue) : String.valueOf(myValue);
  }
}
