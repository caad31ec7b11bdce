// Stand-in for the host IDE's web support: the scripting libraries, each a model of a library of the table.
package com.intellij.webcore.libraries;

import com.intellij.openapi.roots.libraries.Library;

public class ScriptingLibraryTable {
  private final java.util.List<ScriptingLibraryModel> myModels = new java.util.ArrayList<>();

  public ScriptingLibraryModel getLibraryByName(String name) {
    for (ScriptingLibraryModel model : myModels) if (model.getName().equals(name)) return model;
    return null;
  }

  /** The model of the library (by its name), or null. */
  public ScriptingLibraryModel getModel(Library library) { return library == null ? null : getLibraryByName(library.getName()); }

  public java.util.List<ScriptingLibraryModel> getLibraries() { return new java.util.ArrayList<>(myModels); }

  public void addLibrary(ScriptingLibraryModel model) { myModels.add(model); }

  public void removeLibrary(ScriptingLibraryModel model) { myModels.remove(model); }
}
