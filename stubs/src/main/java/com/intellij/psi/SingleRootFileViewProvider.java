// Stand-in for the host IDE's platform: the view provider of a file with one language: it makes the file through the language's parser definition.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;

public class SingleRootFileViewProvider extends UserDataHolderBase implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myVirtualFile;
  private final Language myBaseLanguage;
  private PsiFile myPsiFile;
  private CharSequence myCommittedText;

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile virtualFile) { this(manager, virtualFile, true); }

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean eventSystemEnabled) {
    this(manager, virtualFile, eventSystemEnabled, languageOf(virtualFile));
  }

  /**
   * The events flag is dropped here; the platform keeps it to tell whether the file is physical.
   */
  public SingleRootFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean eventSystemEnabled, Language language) {
    myManager = manager;
    myVirtualFile = virtualFile;
    myBaseLanguage = language;
  }

  private static Language languageOf(VirtualFile file) {
    if (file instanceof LightVirtualFile && ((LightVirtualFile)file).getLanguage() != null) return ((LightVirtualFile)file).getLanguage();
    return file.getFileType() instanceof LanguageFileType ? ((LanguageFileType)file.getFileType()).getLanguage() : Language.ANY;
  }

  @Override public PsiManager getManager() { return myManager; }
  @Override public VirtualFile getVirtualFile() { return myVirtualFile; }
  @Override public Language getBaseLanguage() { return myBaseLanguage; }

  /** The text a committed document gave the tree (the file's own text is not changed by it). */
  public void setCommittedText(CharSequence text) { myCommittedText = text; }

  @Override
  public CharSequence getContents() {
    if (myCommittedText != null) return myCommittedText;
    if (myVirtualFile instanceof LightVirtualFile) return ((LightVirtualFile)myVirtualFile).getContent();
    try {
      return new String(myVirtualFile.contentsToByteArray(), myVirtualFile.getCharset());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public synchronized PsiFile getPsi(Language target) {
    if (target != myBaseLanguage) return null;
    if (myPsiFile == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myBaseLanguage);
      // A file with a zero byte gets no tree here, where the platform makes a binary file element.
      myPsiFile = definition != null ? definition.createFile(this) : isText() ? new com.intellij.psi.impl.source.PsiPlainTextFileImpl(this) : null;
    }
    return myPsiFile;
  }

  /** A file of no language is plain text when its first bytes hold no zero byte. */
  private boolean isText() {
    if (myVirtualFile instanceof LightVirtualFile) return true;
    try (java.io.InputStream in = myVirtualFile.getInputStream()) {
      byte[] head = in.readNBytes(4096);
      for (byte b : head) if (b == 0) return false;
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }
}
