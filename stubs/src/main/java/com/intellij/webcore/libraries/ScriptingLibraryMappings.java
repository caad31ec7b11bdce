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
  }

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
