package com.intellij.docker.agent;

/** Maps the paths of volume bindings between the IDE's form (with macros) and the engine's machine. */
public interface DockerAgentPathMapper {
  /**
   * From the IDE's form with macros to a path on the engine's machine.
   */
  String expandPath(String path);

  /**
   * From a path on the engine's machine back to the IDE's form.
   */
  String collapsePath(String path);
}
