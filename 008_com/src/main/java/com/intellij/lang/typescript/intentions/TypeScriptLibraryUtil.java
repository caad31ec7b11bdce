/*
 * Keeps a named project-level scripting library whose sources are files outside the project scope,
 * and ties it to modules. updateLibrary must run on the dispatch thread. In strict mode it first
 * skips all work when the file set is unchanged. Otherwise it merges into or replaces the sources
 * of an existing library, or creates a new one. It then links the library to the project, widens
 * its modules, commits and restarts highlighting. getModules turns the owning files into the
 * module set that updateLibrary expects.
 */
package com.intellij.lang.typescript.intentions;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.ModuleHelper;
import com.intellij.webcore.libraries.ScriptingLibraryManager;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.intellij.webcore.libraries.ScriptingLibraryTable;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptLibraryUtil {

  public static void updateLibrary(@NotNull final Project project,
                                   @NotNull Collection<Module> modules,
                                   @NotNull String libraryName,
                                   @NotNull Collection<? extends VirtualFile> filesOutOfScope,
                                   boolean strictFileList) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    if (project.isDisposed()) return;

    ScriptingLibraryManager libraryManager = JSLibraryManager.getInstance(project);
    LibraryTable libTable = libraryManager.getLibraryTable(ScriptingLibraryModel.LibraryLevel.PROJECT);
    Library library = libTable.getLibraryByName(libraryName);

    // needUpdateFiles returns false when the library's sources already equal the given files, or
    // when there is no library and no files; the early return also skips the highlighting restart.
    if (strictFileList && !needUpdateFiles(filesOutOfScope, libraryManager, library)) {
      return;
    }

    GlobalSearchScope scope = GlobalSearchScope.projectScope(project);
    ScriptingLibraryModel libraryModel;

    if (library != null) {
      ScriptingLibraryTable libraryTable = libraryManager.getScriptingLibraryTable();
      libraryModel = libraryTable.getModel(library);
      if (libraryModel != null) {
        Set<VirtualFile> oldFiles = libraryModel.getSourceFiles();
        Set<VirtualFile> resultSet = ContainerUtil.newHashSet();
        // Non-strict mode keeps old sources that are still valid and outside the project, then
        // adds the new files; strict mode replaces them. Example: old {a, b}, where b now lies in
        // the project, plus new {c} gives {a, c}.
        if (!strictFileList) {
          for (VirtualFile source : oldFiles) {
            if (source.isValid() && !scope.accept(source)) {
              resultSet.add(source);
            }
          }
        }
        resultSet.addAll(filesOutOfScope);
        libraryModel.setSourceFiles(VfsUtilCore.toVirtualFileArray(resultSet));
      }
    }
    else {
      // With no library and no files nothing is created, and highlighting is not restarted.
      if (filesOutOfScope.isEmpty()) return;
      libraryModel = libraryManager.createLibrary(libraryName, VfsUtilCore.toVirtualFileArray(filesOutOfScope),
                                                  VirtualFile.EMPTY_ARRAY, ArrayUtil.EMPTY_STRING_ARRAY,
                                                  ScriptingLibraryModel.LibraryLevel.PROJECT, false);
    }
    // libraryModel stays null when the library exists but has no model; then only the highlighting
    // restart below runs.
    if (libraryModel != null) {
      ScriptingLibraryMappings mappings = libraryManager.getLibraryMappings();
      // Links the library to the whole project, through a null key, only when it is not linked
      // yet.
      if (!mappings.isAssociatedWithProject(libraryName)) {
        mappings.associate(null, libraryName);
      }
      configureModules(project, libraryModel, modules);
      libraryManager.commitChanges();
    }
    // Restarts analysis so references resolve against the changed library.
    DaemonCodeAnalyzer.getInstance(project).restart();
  }

  private static void configureModules(@NotNull final Project project,
                                       @NotNull ScriptingLibraryModel libraryModel,
                                       @NotNull Collection<Module> modules) {
    // Module links are left alone in single-module projects and for predefined libraries.
    Module[] allModules = ModuleHelper.getModules(project);
    if (allModules.length == 1) {
      return;
    }
    if (libraryModel.isPredefined()) {
      return;
    }
    // If the existing links already cover every requested module, nothing changes; e.g. links {A}
    // and requested {} returns here, because containsAll of an empty set is true.
    Set<Module> associatedModules = libraryModel.getAssociatedModules();
    if (associatedModules != null &&
        !associatedModules.isEmpty() &&
        associatedModules.containsAll(modules)) {
      return;
    }
    Set<Module> newModules = ContainerUtil.newHashSet();
    if (associatedModules != null) {
      newModules.addAll(associatedModules);
    }
    // An empty request (reached when the links are null or empty) links every module of the
    // project.
    if (!modules.isEmpty()) {
      newModules.addAll(modules);
    }
    else {
      ContainerUtil.addAll(newModules, allModules);
    }
    libraryModel.setAssociatedModules(newModules);
  }

  /**
   * Files that belong to no module are skipped, and modules are collected in a set, so each
   * appears once.
   */
  public static Collection<Module> getModules(@NotNull Project project, @NotNull Collection<? extends VirtualFile> owners) {
    ProjectFileIndex index = ProjectFileIndex.SERVICE.getInstance(project);
    Collection<Module> modules = ContainerUtil.newHashSet();
    for (VirtualFile owner : owners) {
      Module moduleForFile = index.getModuleForFile(owner);
      if (moduleForFile != null) {
        modules.add(moduleForFile);
      }
    }
    return modules;
  }

  private static boolean needUpdateFiles(@NotNull Collection<? extends VirtualFile> filesOutOfScope,
                                         @NotNull ScriptingLibraryManager libraryManager,
                                         @Nullable final Library library) {
    // Reads the library table, so read access is required; the dispatch thread check in
    // updateLibrary covers this.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (library == null) {
      return !filesOutOfScope.isEmpty();
    }
    else {
      ScriptingLibraryTable libraryTable = libraryManager.getScriptingLibraryTable();
      ScriptingLibraryModel libraryModel = libraryTable.getModel(library);
      if (libraryModel == null) {
        return true;
      }
      Set<VirtualFile> files = libraryModel.getSourceFiles();
      // Set equality ignores order and duplicates, so the same files passed in another order mean
      // no update.
      if (files.equals(ContainerUtil.newHashSet(filesOutOfScope))) {
        return false;
      }
      else {
        return true;
      }
    }
  }
}
