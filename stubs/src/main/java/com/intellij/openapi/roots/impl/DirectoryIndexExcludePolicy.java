// Stand-in for the host IDE's platform: folders (and files) a plug-in takes out of a project's content (project extension
// directoryIndexExcludePolicy): the project's file index leaves them out.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.roots.ModuleRootModel;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;

public interface DirectoryIndexExcludePolicy {
  ExtensionPointName<DirectoryIndexExcludePolicy> EP_NAME = ExtensionPointName.create("com.intellij.directoryIndexExcludePolicy");

  /** The URLs ("file://" + path) of what the project leaves out. */
  default String[] getExcludeUrlsForProject() { return new String[0]; }

  default VirtualFilePointer[] getExcludeRootsForModule(ModuleRootModel rootModel) { return VirtualFilePointer.EMPTY_ARRAY; }
}
