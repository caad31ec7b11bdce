// Stand-in for the host IDE's platform: the view provider of a file with several trees over its one text, one per language (the
// subclass makes each).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MultiplePsiFilesPerDocumentFileViewProvider extends UserDataHolderBase implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myVirtualFile;
  private final boolean myEventSystemEnabled;
  private final Map<Language, PsiFile> myRoots = new ConcurrentHashMap<>();

  public MultiplePsiFilesPerDocumentFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean eventSystemEnabled) {
    myManager = manager;
    myVirtualFile = virtualFile;
    myEventSystemEnabled = eventSystemEnabled;
  }

  @Override public abstract Language getBaseLanguage();

  /** The languages of the trees. */
  public abstract Set<Language> getLanguages();

  /** Makes the tree of the language (null when there is none). */
  protected abstract PsiFile createFile(Language lang);

  protected abstract MultiplePsiFilesPerDocumentFileViewProvider cloneInner(VirtualFile fileCopy);

  public boolean isPhysical() { return !(myVirtualFile instanceof LightVirtualFile); }

  @Override public boolean isEventSystemEnabled() { return myEventSystemEnabled; }
  @Override public PsiManager getManager() { return myManager; }
  @Override public VirtualFile getVirtualFile() { return myVirtualFile; }

  @Override
  public CharSequence getContents() {
    if (myVirtualFile instanceof LightVirtualFile) return ((LightVirtualFile)myVirtualFile).getContent();
    try {
      return new String(myVirtualFile.contentsToByteArray(), myVirtualFile.getCharset());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public PsiFile getPsi(Language target) {
    if (!getLanguages().contains(target)) return null;
    PsiFile file = myRoots.get(target);
    if (file == null) {
      synchronized (this) {
        file = myRoots.get(target);
        if (file == null) {
          file = createFile(target);
          if (file == null) return null;
          myRoots.put(target, file);
        }
      }
    }
    return file;
  }

  /** The trees, the base language's first. */
  @Override
  public List<PsiFile> getAllFiles() {
    List<PsiFile> result = new ArrayList<>();
    PsiFile base = getPsi(getBaseLanguage());
    if (base != null) result.add(base);
    for (Language language : getLanguages()) {
      PsiFile file = language == getBaseLanguage() ? null : getPsi(language);
      if (file != null) result.add(file);
    }
    return result;
  }
}
