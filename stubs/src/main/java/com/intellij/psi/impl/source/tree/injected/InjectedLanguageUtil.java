// Stand-in for the host IDE's platform: helpers about injected code.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

public final class InjectedLanguageUtil {
  private InjectedLanguageUtil() { }

  /** On an injected file: its text was put together from several hosts' pieces. */
  public static final com.intellij.openapi.util.Key<Boolean> FRANKENSTEIN_INJECTION = com.intellij.openapi.util.Key.create("FRANKENSTEIN_INJECTION");

  /** The editor of an injected file: the host's editor here (injected code has no editor of its own in this host). */
  public static com.intellij.openapi.editor.Editor getInjectedEditorForInjectedFile(com.intellij.openapi.editor.Editor hostEditor, com.intellij.psi.PsiFile injectedFile) {
    return hostEditor;
  }

  /** The editor of the code injected at the host editor's caret: the host's editor here (see above). */
  public static com.intellij.openapi.editor.Editor getEditorForInjectedLanguageNoCommit(com.intellij.openapi.editor.Editor editor, com.intellij.psi.PsiFile file) {
    return editor;
  }

  /** The editor of the code injected at the offset of the host editor: the host's editor here (see above). */
  public static com.intellij.openapi.editor.Editor getEditorForInjectedLanguageNoCommit(com.intellij.openapi.editor.Editor editor, com.intellij.psi.PsiFile file, int offset) {
    return editor;
  }

  /** The element at the offset: in the code injected there where there is some, else in the file. */
  public static PsiElement findElementAtNoCommit(com.intellij.psi.PsiFile file, int offset) {
    PsiElement injected = InjectedLanguageManager.getInstance(file.getProject()).findInjectedElementAt(file, offset);
    return injected != null ? injected : file.findElementAt(offset);
  }

  public static com.intellij.psi.PsiFile findInjectedPsiNoCommit(com.intellij.psi.PsiFile host, int offset) {
    PsiElement element = InjectedLanguageManager.getInstance(host.getProject()).findInjectedElementAt(host, offset);
    return element == null ? null : element.getContainingFile();
  }

  /** Puts the value on each file of the language injected into the host so far. */
  public static <T> void putInjectedFileUserData(PsiElement host, com.intellij.lang.Language language, com.intellij.openapi.util.Key<T> key, T value) {
    java.util.List<InjectionRegistrarImpl.Injection> injections = host.getUserData(InjectionRegistrarImpl.INJECTIONS);
    if (injections == null) return;
    for (InjectionRegistrarImpl.Injection injection : injections) {
      if (injection.language == language && injection.file != null) injection.file.putUserData(key, value);
    }
  }

  /** The injected file's text as it reads in its own language (the host's escapes undone: here, its text). */
  public static String getUnescapedText(com.intellij.psi.PsiFile file, PsiElement startElement, PsiElement endElement) {
    return file.getText();
  }

  public static PsiLanguageInjectionHost findInjectionHost(PsiElement element) {
    return element == null ? null : InjectedLanguageManager.getInstance(null).getInjectionHost(element);
  }
}
