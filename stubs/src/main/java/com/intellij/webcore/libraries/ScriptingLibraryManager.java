// Stand-in for the host IDE's web support: a project's scripting libraries (project-level ones in a library table), their
// mappings to folders, changes committed at once.
package com.intellij.webcore.libraries;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;

public class ScriptingLibraryManager {
  private final LibraryTable myProjectTable = new LibraryTable();
  private final ScriptingLibraryTable myScriptingTable = new ScriptingLibraryTable();
  private final ScriptingLibraryMappings myMappings = new ScriptingLibraryMappings();

  /** Where the libraries apply. */
  public ScriptingLibraryMappings getLibraryMappings() { return myMappings; }

  /** The library of the name, or null. */
  public ScriptingLibraryModel getLibraryByName(String name) { return myScriptingTable.getLibraryByName(name); }

  public LibraryTable getLibraryTable(ScriptingLibraryModel.LibraryLevel level) { return myProjectTable; }

  public ScriptingLibraryTable getScriptingLibraryTable() { return myScriptingTable; }

  public void removeLibrary(ScriptingLibraryModel library) {
    if (library != null) myScriptingTable.removeLibrary(library);
  }

  /** Makes the changes take effect. */
  public void commitChanges() { }

  /** The scripting libraries, each a model of a library of the table. */
  public static class ScriptingLibraryTable {
    private final java.util.List<ScriptingLibraryModel> myModels = new java.util.ArrayList<>();

    public ScriptingLibraryModel getLibraryByName(String name) {
      for (ScriptingLibraryModel model : myModels) if (model.getName().equals(name)) return model;
      return null;
    }

    /** The model of the library (by its name), or null. */
    public ScriptingLibraryModel getModel(Library library) { return library == null ? null : getLibraryByName(library.getName()); }

    public void addLibrary(ScriptingLibraryModel model) { myModels.add(model); }

    public void removeLibrary(ScriptingLibraryModel model) { myModels.remove(model); }
  }
}
