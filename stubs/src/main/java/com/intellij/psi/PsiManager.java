// Stand-in for the host IDE's platform: a project's access to the element trees of its files.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerImpl;

public abstract class PsiManager extends UserDataHolderBase {
  public static PsiManager getInstance(Project project) { return project.getService(PsiManagerImpl.class); }

  public abstract Project getProject();

  /** The counter of the changes of the project's trees. */
  public com.intellij.psi.util.PsiModificationTracker getModificationTracker() {
    return com.intellij.psi.util.PsiModificationTracker.SERVICE.getInstance(getProject());
  }

  private final java.util.List<PsiTreeChangeListener> myTreeChangeListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** The listener is told of the changes of the project's trees (see PsiDocumentManager). */
  public void addPsiTreeChangeListener(PsiTreeChangeListener listener) { myTreeChangeListeners.add(listener); }

  public void addPsiTreeChangeListener(PsiTreeChangeListener listener, com.intellij.openapi.Disposable parentDisposable) {
    myTreeChangeListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myTreeChangeListeners.remove(listener));
  }

  public void removePsiTreeChangeListener(PsiTreeChangeListener listener) { myTreeChangeListeners.remove(listener); }

  /** Tells the listeners that a child was replaced. */
  public void childReplaced(PsiTreeChangeEvent event) {
    // Here and in childAdded, each listener gets the before- and after-event back to back once the
    // change is made; the platform sends before-events ahead of it.
    for (PsiTreeChangeListener listener : myTreeChangeListeners) {
      listener.beforeChildReplacement(event);
      listener.childReplaced(event);
    }
  }

  /** Tells the listeners that a child is about to be removed (it is still in its parent). */
  public void beforeChildRemoval(PsiTreeChangeEvent event) {
    for (PsiTreeChangeListener listener : myTreeChangeListeners) listener.beforeChildRemoval(event);
  }

  public void childRemoved(PsiTreeChangeEvent event) {
    for (PsiTreeChangeListener listener : myTreeChangeListeners) listener.childRemoved(event);
  }

  /** Tells the listeners that a child was added. */
  public void childAdded(PsiTreeChangeEvent event) {
    for (PsiTreeChangeListener listener : myTreeChangeListeners) {
      listener.beforeChildAddition(event);
      listener.childAdded(event);
    }
  }
  /** Drops the resolve results kept (the host's resolve cache here keeps none: nothing to drop). */
  public void dropResolveCaches() { }

  public abstract PsiFile findFile(VirtualFile file);

  /** Whether the element's file lies in the project's folder. */
  public boolean isInProject(PsiElement element) {
    VirtualFile file = com.intellij.psi.util.PsiUtilCore.getVirtualFile(element);
    String base = getProject().getBasePath();
    if (file == null || base == null) return false;
    java.nio.file.Path path = java.nio.file.Paths.get(file.getPath()).toAbsolutePath().normalize();
    return path.startsWith(java.nio.file.Paths.get(base).toAbsolutePath().normalize());
  }
  public abstract FileViewProvider findViewProvider(VirtualFile file);
  public abstract PsiDirectory findDirectory(VirtualFile file);
  public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    return element1 == element2 || element1 != null && element2 != null && element1.isEquivalentTo(element2);
  }
}
