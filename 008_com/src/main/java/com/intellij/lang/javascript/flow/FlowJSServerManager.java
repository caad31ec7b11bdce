package com.intellij.lang.javascript.flow;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Flow servers started for a project (one per .flowconfig folder).
 */
public class FlowJSServerManager {
  private final List<FlowJSServerService> myServers = new ArrayList<>();

  public static FlowJSServerManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, FlowJSServerManager.class);
  }

  @NotNull
  public synchronized Collection<FlowJSServerService> getAllServers() {
    return new ArrayList<>(myServers);
  }

  public synchronized void addServer(@NotNull FlowJSServerService server) {
    myServers.add(server);
  }
}
