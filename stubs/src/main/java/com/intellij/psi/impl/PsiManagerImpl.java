// Stand-in for the host IDE's platform: the project's element trees, one per file, made again when the file changes.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PsiManagerImpl extends PsiManager {
  private final Project myProject;
  private final Map<VirtualFile, FileViewProvider> myProviders = new ConcurrentHashMap<>();

  public PsiManagerImpl(Project project) { myProject = project; }

  @Override public Project getProject() { return myProject; }

  @Override
  public FileViewProvider findViewProvider(VirtualFile file) {
    if (file == null || file.isDirectory() || !file.isValid()) return null;
    FileViewProvider provider = myProviders.get(file);
    long stamp = file.getModificationStamp();
    Long providerStamp = provider == null ? null : provider.getUserData(STAMP);
    if (providerStamp == null || providerStamp != stamp) {
      com.intellij.lang.Language language =
        file.getFileType() instanceof com.intellij.openapi.fileTypes.LanguageFileType ? ((com.intellij.openapi.fileTypes.LanguageFileType)file.getFileType()).getLanguage() : null;
      com.intellij.lang.Language fileTypeLanguage = language;
      if (language != null) language = com.intellij.psi.LanguageSubstitutors.getInstance().substituteLanguage(language, file, myProject);
      com.intellij.psi.FileViewProviderFactory factory = language == null ? file.getFileType() == null ? null : com.intellij.psi.FileViewProviderFactory.FILE_TYPE_EP.forFileType(file.getFileType())
                                                                         : com.intellij.psi.FileViewProviderFactory.EP.forLanguage(language);
      provider = factory != null ? factory.createFileViewProvider(file, language, this, true)
                 : language != fileTypeLanguage ? new SingleRootFileViewProvider(this, file, true, language) : new SingleRootFileViewProvider(this, file);
      if (providerStamp != null) com.intellij.psi.util.PsiModificationTracker.incCounter();
      provider.putUserData(STAMP, stamp);
      myProviders.put(file, provider);
    }
    return provider;
  }

  private static final com.intellij.openapi.util.Key<Long> STAMP = com.intellij.openapi.util.Key.create("psi.stamp");

  /** The trees of the files read so far (as they are now, edits included). */
  public java.util.List<PsiFile> getLoadedFiles() {
    java.util.List<PsiFile> result = new java.util.ArrayList<>();
    for (FileViewProvider provider : myProviders.values()) {
      PsiFile file = provider.getPsi(provider.getBaseLanguage());
      if (file != null) result.add(file);
    }
    return result;
  }

  @Override
  public PsiFile findFile(VirtualFile file) {
    FileViewProvider provider = findViewProvider(file);
    return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
  }

  @Override
  public PsiDirectory findDirectory(VirtualFile file) {
    // A new object on each call, equal to earlier ones by folder; the platform keeps one per
    // folder.
    return file == null || !file.isDirectory() || !file.isValid() ? null : new com.intellij.psi.impl.file.PsiDirectoryImpl(this, file);
  }
}
