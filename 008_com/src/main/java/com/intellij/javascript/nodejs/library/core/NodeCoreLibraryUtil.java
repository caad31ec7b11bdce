package com.intellij.javascript.nodejs.library.core;

import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NodeCoreLibraryUtil {
  private NodeCoreLibraryUtil() {
  }

  /**
   * Removes the Node.js core libraries that earlier configurations left among the project's own libraries ("Node.js Core",
   * "Node.js v8.9.4 Core Modules", ...; the configured one is predefined, not kept there) and their mappings. Whether any was
   * removed (the changes are then to be committed).
   */
  public static boolean removeOldLibraries(@NotNull Project project) {
    JSLibraryManager libraryManager = JSLibraryManager.getInstance(project);
    JSLibraryMappings mappings = JSLibraryMappings.getInstance(project);
    // Matches are collected first and removed after the loop, so the library table is not changed
    // while it is being iterated.
    List<ScriptingLibraryModel> old = new ArrayList<>();
    for (ScriptingLibraryModel library : libraryManager.getScriptingLibraryTable().getLibraries()) {
      if (!library.isPredefined() && isNodeCoreLibraryName(library.getName())) old.add(library);
    }
    for (ScriptingLibraryModel library : old) {
      libraryManager.removeLibrary(library);
      // Iterates over a copy of the mapped roots, so disassociating cannot disturb the loop over
      // the mapping keys.
      for (VirtualFile root : new ArrayList<>(mappings.getMappings().keySet())) mappings.disassociate(root, library.getName());
      // The null root is disassociated as well, since the loop above covers only the roots listed
      // as keys.
      mappings.disassociate(null, library.getName());
    }
    return !old.isEmpty();
  }

  private static boolean isNodeCoreLibraryName(@NotNull String name) {
    // Case-sensitive: "Node.js Core" and "Node.js v8.9.4 Core Modules" match, but "Node.js core"
    // or "node.js Core" do not.
    return name.startsWith("Node.js") && name.contains("Core");
  }
}
