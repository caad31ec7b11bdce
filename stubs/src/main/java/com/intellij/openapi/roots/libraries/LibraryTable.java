// Stand-in for the host IDE's platform: the libraries of one level (project, application), found by name.
package com.intellij.openapi.roots.libraries;

import java.util.ArrayList;
import java.util.List;

public class LibraryTable {
  private final List<Library> myLibraries = new ArrayList<>();

  public Library[] getLibraries() { return myLibraries.toArray(new Library[0]); }

  /** The library of the name, or null. */
  public Library getLibraryByName(String name) {
    for (Library library : myLibraries) if (library.getName().equals(name)) return library;
    return null;
  }

  public void addLibrary(Library library) { myLibraries.add(library); }

  public void removeLibrary(Library library) { myLibraries.remove(library); }
}
