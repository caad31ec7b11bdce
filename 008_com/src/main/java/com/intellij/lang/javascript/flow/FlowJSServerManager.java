package com.intellij.lang.javascript.flow;

import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig;
import com.intellij.lang.javascript.flow.lsp.FlowJSLspService;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Flow servers started for a project (one per .flowconfig folder).
 */
public class FlowJSServerManager {
  private static final String CONFIG_FILE_NAME = ".flowconfig";

  @NotNull private final Project myProject;
  /**
   * Guarded by this; touched only inside the synchronized methods.
   */
  private final List<FlowJSServerService> myServers = new ArrayList<>();

  public FlowJSServerManager(@NotNull Project project) {
    myProject = project;
  }

  public static FlowJSServerManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, FlowJSServerManager.class);
  }

  @NotNull
  public synchronized Collection<FlowJSServerService> getAllServers() {
    // A copy, so callers iterate without holding the lock.
    return new ArrayList<>(myServers);
  }

  public synchronized void addServer(@NotNull FlowJSServerService server) {
    myServers.add(server);
  }

  /**
   * The server of the Flow project holding the file (the nearest folder above it with a .flowconfig), made on first use; null
   * where the file is in no Flow project or the settings ask no Flow service (the language version is not Flow, no executable
   * is set, type checking is off).
   */
  @Nullable
  public synchronized FlowJSServerService getServer(@NotNull VirtualFile file) {
    FlowJSSettings settings = FlowJSSettingsManager.getInstance(myProject).getRawSettings();
    // Checked on every call: with Flow off, servers already made stay listed but are no longer
    // handed out.
    if (JSRootConfiguration.getInstance(myProject).getLanguageLevel() != JSLanguageLevel.FLOW ||
        settings.getFlowExecutable() == null || !settings.isTypeCheckingEnabled()) {
      return null;
    }
    // Starts at the file's own folder and walks up; the nearest .flowconfig wins.
    VirtualFile configDirectory = file.getParent();
    while (configDirectory != null && configDirectory.findChild(CONFIG_FILE_NAME) == null) configDirectory = configDirectory.getParent();
    if (configDirectory == null) return null;
    for (FlowJSServerService server : myServers) {
      // One server per config folder.
      if (server.myConfig.getConfigDirectory().equals(configDirectory)) return server;
    }
    FlowJSServerService server = new FlowJSLspService(new FlowJSConfig(configDirectory), myProject, "Flow");
    // Disposed together with the project.
    Disposer.register(myProject, server);
    // addServer locks the same monitor again, which Java allows.
    addServer(server);
    return server;
  }
}
