// Stand-in for the host IDE's platform: makes files (not on disk) from text, parsed with the language's parser definition.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiFileFactoryImpl;

public abstract class PsiFileFactory {
  /**
   * A new factory on each call here; the platform hands out one per project.
   */
  public static PsiFileFactory getInstance(Project project) { return new PsiFileFactoryImpl(PsiManager.getInstance(project)); }

  public abstract PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp,
                                             boolean eventSystemEnabled, boolean markAsCopy);

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp, boolean eventSystemEnabled) {
    return createFileFromText(name, fileType, text, modificationStamp, eventSystemEnabled, true);
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    return createFileFromText(name, fileType, text, System.currentTimeMillis(), false);
  }

  public abstract PsiFile createFileFromText(String name, Language language, CharSequence text);

  /** A file of the language holding the text (the flags of events and of a physical file are not modelled). */
  public PsiFile createFileFromText(String name, Language language, CharSequence text, boolean eventSystemEnabled, boolean markAsCopy) {
    return createFileFromText(name, language, text);
  }

  public PsiFile createFileFromText(Language language, CharSequence text) { return createFileFromText("foo.bar", language, text); }
}
