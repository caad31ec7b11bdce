// Stand-in for the host IDE's web support: which scripting libraries apply to which folders (the key null: the whole project).
package com.intellij.webcore.libraries;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScriptingLibraryMappings {
  /** Several libraries mapped to one place. */
  public static class CompoundLibrary implements ScriptingLibraryModel {
    private final List<ScriptingLibraryModel> myLibraries = new ArrayList<>();

    public Collection<ScriptingLibraryModel> getLibraries() { return myLibraries; }

    @Override public String getName() { return "compound"; }

    @Override
    public Collection<VirtualFile> getAllFiles() {
      List<VirtualFile> files = new ArrayList<>();
      for (ScriptingLibraryModel library : myLibraries) files.addAll(library.getAllFiles());
      return files;
    }

    @Override
    public java.util.Set<VirtualFile> getSourceFiles() {
      java.util.Set<VirtualFile> files = new java.util.LinkedHashSet<>();
      for (ScriptingLibraryModel library : myLibraries) files.addAll(library.getSourceFiles());
      return files;
    }

    @Override
    public java.util.Set<VirtualFile> getCompactFiles() {
      java.util.Set<VirtualFile> files = new java.util.LinkedHashSet<>();
      for (ScriptingLibraryModel library : myLibraries) files.addAll(library.getCompactFiles());
      return files;
    }

    @Override
    public java.util.Set<String> getDocUrls() {
      java.util.Set<String> urls = new java.util.LinkedHashSet<>();
      for (ScriptingLibraryModel library : myLibraries) urls.addAll(library.getDocUrls());
      return urls;
    }

    /** A compound is the mappings' own grouping: its parts are edited, not it. */
    @Override
    public void setSourceFiles(VirtualFile[] files) { throw new UnsupportedOperationException("a compound library is not edited"); }

    @Override
    public boolean isPredefined() { return false; }

    @Override
    public java.util.Set<com.intellij.openapi.module.Module> getAssociatedModules() { return new java.util.HashSet<>(); }

    @Override
    public void setAssociatedModules(java.util.Set<com.intellij.openapi.module.Module> modules) {
      throw new UnsupportedOperationException("a compound library is not edited");
    }
  }

  private ScriptingLibraryTable myLibraryTable;

  /** The manager's libraries, which associate looks names up in. */
  void setLibraryTable(ScriptingLibraryTable table) { myLibraryTable = table; }

  /** Maps the library of the name to the folder (null: the project) too, next to what is mapped there already. */
  public void associate(VirtualFile file, String libraryName) {
    ScriptingLibraryModel library = myLibraryTable == null ? null : myLibraryTable.getLibraryByName(libraryName);
    if (library == null) throw new IllegalArgumentException("No library " + libraryName);
    ScriptingLibraryModel mapped = myMappings.get(file);
    if (mapped == null) {
      myMappings.put(file, library);
    }
    else if (mapped instanceof CompoundLibrary) {
      ((CompoundLibrary)mapped).myLibraries.add(library);
    }
    else {
      CompoundLibrary compound = new CompoundLibrary();
      compound.myLibraries.add(mapped);
      compound.myLibraries.add(library);
      myMappings.put(file, compound);
    }
  }

  /** Maps the library of the name to the folder (null: the project); predefined says it is one of the predefined libraries. */
  public void associate(VirtualFile file, String libraryName, boolean predefined) { associate(file, libraryName); }

  private final Map<VirtualFile, ScriptingLibraryModel> myMappings = new LinkedHashMap<>();

  /** The libraries by the folder they apply to. */
  public Map<VirtualFile, ScriptingLibraryModel> getMappings() { return myMappings; }

  /** Maps the library to the folder (null: the project). */
  public void setMapping(VirtualFile file, ScriptingLibraryModel library) { myMappings.put(file, library); }

  /** Whether the library of the name applies to the whole project. */
  public boolean isAssociatedWithProject(String libraryName) {
    ScriptingLibraryModel library = myMappings.get(null);
    if (library instanceof CompoundLibrary) {
      for (ScriptingLibraryModel model : ((CompoundLibrary)library).getLibraries()) if (libraryName.equals(model.getName())) return true;
      return false;
    }
    return library != null && libraryName.equals(library.getName());
  }
}
