// Stand-in for the host IDE's platform: a folder of a project seen as an element; two objects for one folder are equal.
package com.intellij.psi.impl.file;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;

public class PsiDirectoryImpl extends UserDataHolderBase implements PsiDirectory {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(PsiManager manager, VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  @Override public PsiManager getManager() { return myManager; }
  @Override public VirtualFile getVirtualFile() { return myFile; }
  @Override public String getName() { return myFile.getName(); }
  @Override public boolean isValid() { return myFile.isValid(); }
  @Override public PsiFile getContainingFile() { return null; }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException { throw new IncorrectOperationException("Cannot rename " + getName()); }

  @Override
  public PsiDirectory getParentDirectory() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  @Override
  public PsiFile findFile(String name) {
    VirtualFile child = myFile.findChild(name);
    return child == null || child.isDirectory() ? null : myManager.findFile(child);
  }

  @Override
  public PsiDirectory findSubdirectory(String name) {
    VirtualFile child = myFile.findChild(name);
    return child == null || !child.isDirectory() ? null : myManager.findDirectory(child);
  }

  @Override
  public PsiFile createFile(String name) throws IncorrectOperationException {
    if (myFile.findChild(name) != null) throw new IncorrectOperationException("File " + name + " already exists in " + myFile.getPath());
    try {
      // Here files and folders are written to disk directly; the platform creates both through its
      // virtual file system.
      java.nio.file.Files.createFile(java.nio.file.Paths.get(myFile.getPath(), name));
    }
    catch (java.io.IOException e) {
      throw new IncorrectOperationException("Cannot create " + name + ": " + e.getMessage());
    }
    return findFile(name);
  }

  @Override
  public PsiDirectory createSubdirectory(String name) throws IncorrectOperationException {
    try {
      java.nio.file.Files.createDirectory(java.nio.file.Paths.get(myFile.getPath(), name));
    }
    catch (java.io.IOException e) {
      throw new IncorrectOperationException("Cannot create " + name + ": " + e.getMessage());
    }
    return findSubdirectory(name);
  }

  @Override public boolean equals(Object o) { return o instanceof PsiDirectoryImpl && ((PsiDirectoryImpl)o).myFile.equals(myFile); }
  @Override public int hashCode() { return myFile.hashCode(); }
  @Override public String toString() { return "PsiDirectory:" + myFile.getPath(); }
}
