// Stand-in for the host IDE's web support: a scripting library whose files are a synthetic library's.
package com.intellij.webcore.libraries;

import com.intellij.openapi.roots.SyntheticLibrary;

public interface ScriptingLibraryModelBackedBySyntheticLibrary extends ScriptingLibraryModel {
  SyntheticLibrary getSyntheticLibrary();
}
