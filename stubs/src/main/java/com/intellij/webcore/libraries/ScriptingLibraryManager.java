// Stand-in for the host IDE's web support: a project's scripting libraries (project-level ones in a library table), their
// mappings to folders, changes committed at once.
package com.intellij.webcore.libraries;

import com.intellij.openapi.roots.libraries.LibraryTable;

public class ScriptingLibraryManager {
  private final LibraryTable myProjectTable = new LibraryTable();
  private final ScriptingLibraryTable myScriptingTable = new ScriptingLibraryTable();
  private final ScriptingLibraryMappings myMappings = new ScriptingLibraryMappings();

  public ScriptingLibraryManager() {
    myMappings.setLibraryTable(myScriptingTable);
  }

  /** Where the libraries apply. */
  public ScriptingLibraryMappings getLibraryMappings() { return myMappings; }

  /** The library of the name, or null. */
  public ScriptingLibraryModel getLibraryByName(String name) { return myScriptingTable.getLibraryByName(name); }

  /**
   * The level is ignored here: global libraries also get the project table, unlike the IDE's
   * separate application-level table.
   */
  public LibraryTable getLibraryTable(ScriptingLibraryModel.LibraryLevel level) { return myProjectTable; }

  public ScriptingLibraryTable getScriptingLibraryTable() { return myScriptingTable; }

  public void removeLibrary(ScriptingLibraryModel library) {
    if (library != null) myScriptingTable.removeLibrary(library);
  }

  /** A new library of the files, kept in the table of its level (project libraries here) and among the scripting libraries. */
  public ScriptingLibraryModel createLibrary(String name, com.intellij.openapi.vfs.VirtualFile[] sourceFiles,
                                             com.intellij.openapi.vfs.VirtualFile[] compactFiles, String[] docUrls,
                                             ScriptingLibraryModel.LibraryLevel level, boolean isFrameworkLibrary) {
    LibraryModel model = new LibraryModel(name, sourceFiles);
    java.util.Collections.addAll(model.myCompactFiles, compactFiles);
    java.util.Collections.addAll(model.myDocUrls, docUrls);
    myScriptingTable.addLibrary(model);
    myProjectTable.addLibrary(() -> model.myName);
    return model;
  }

  /** Gives the library of the old name (a library made here) the name and files; null when there is none. */
  public ScriptingLibraryModel updateLibrary(String oldLibraryName, String name, com.intellij.openapi.vfs.VirtualFile[] sourceFiles,
                                             com.intellij.openapi.vfs.VirtualFile[] compactFiles, String[] docUrls) {
    ScriptingLibraryModel library = getLibraryByName(oldLibraryName);
    if (!(library instanceof LibraryModel)) return null;
    LibraryModel model = (LibraryModel)library;
    model.myName = name;
    model.setSourceFiles(sourceFiles);
    model.myCompactFiles.clear();
    java.util.Collections.addAll(model.myCompactFiles, compactFiles);
    model.myDocUrls.clear();
    java.util.Collections.addAll(model.myDocUrls, docUrls);
    return model;
  }

  /** A library made here: its files and the modules it is associated with (none: all). */
  private static class LibraryModel implements ScriptingLibraryModel {
    private String myName;
    private final java.util.Set<com.intellij.openapi.vfs.VirtualFile> mySourceFiles = new java.util.LinkedHashSet<>();
    private final java.util.Set<com.intellij.openapi.vfs.VirtualFile> myCompactFiles = new java.util.LinkedHashSet<>();
    private final java.util.Set<String> myDocUrls = new java.util.LinkedHashSet<>();
    private final java.util.Set<com.intellij.openapi.module.Module> myModules = new java.util.HashSet<>();

    LibraryModel(String name, com.intellij.openapi.vfs.VirtualFile[] sourceFiles) {
      myName = name;
      setSourceFiles(sourceFiles);
    }

    @Override public String getName() { return myName; }

    @Override public java.util.Collection<com.intellij.openapi.vfs.VirtualFile> getAllFiles() { return getSourceFiles(); }

    @Override public java.util.Set<com.intellij.openapi.vfs.VirtualFile> getSourceFiles() { return new java.util.LinkedHashSet<>(mySourceFiles); }

    @Override
    public void setSourceFiles(com.intellij.openapi.vfs.VirtualFile[] files) {
      mySourceFiles.clear();
      java.util.Collections.addAll(mySourceFiles, files);
    }

    @Override public java.util.Set<com.intellij.openapi.vfs.VirtualFile> getCompactFiles() { return new java.util.LinkedHashSet<>(myCompactFiles); }

    @Override public java.util.Set<String> getDocUrls() { return new java.util.LinkedHashSet<>(myDocUrls); }

    @Override public boolean isPredefined() { return false; }

    @Override public java.util.Set<com.intellij.openapi.module.Module> getAssociatedModules() { return new java.util.HashSet<>(myModules); }

    @Override
    public void setAssociatedModules(java.util.Set<com.intellij.openapi.module.Module> modules) {
      myModules.clear();
      myModules.addAll(modules);
    }
  }

  /** Makes the changes take effect. */
  public void commitChanges() { }
}
