// Stand-in for the host IDE's platform: finds the host of injected code and the code injected at a place of a host file.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.impl.source.tree.injected.InjectionRegistrarImpl;

import java.util.List;

public class InjectedLanguageManager {
  /** Set on a file made of injected code: the host (the first place's) it was injected into. */
  public static final Key<PsiLanguageInjectionHost> INJECTION_HOST = Key.create("InjectedLanguageManager.host");
  private static final InjectedLanguageManager ourInstance = new InjectedLanguageManager();

  /**
   * The project is ignored and one instance serves all projects, unlike the IntelliJ Platform,
   * where each project has its own manager.
   */
  public static InjectedLanguageManager getInstance(Project project) { return ourInstance; }

  /** The host of the injected file holding the element, or null for an element of no injected file. */
  public PsiLanguageInjectionHost getInjectionHost(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    return file == null ? null : file.getUserData(INJECTION_HOST);
  }

  /** The range in the host file of a range of an element (the host element's range for an injected one). */
  public com.intellij.openapi.util.TextRange injectedToHost(PsiElement element, com.intellij.openapi.util.TextRange range) {
    PsiLanguageInjectionHost host = getInjectionHost(element);
    // This gives the whole host's range whatever range is passed, while the platform maps the
    // given range into the host file.
    return host == null ? range : host.getTextRange();
  }

  public PsiFile getTopLevelFile(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    PsiLanguageInjectionHost host = file == null ? null : file.getUserData(INJECTION_HOST);
    return host == null ? file : getTopLevelFile(host);
  }

  /** The files injected into the host with the range each takes in it; null when nothing is injected. */
  public List<com.intellij.openapi.util.Pair<PsiElement, com.intellij.openapi.util.TextRange>> getInjectedPsiFiles(PsiElement host) {
    List<com.intellij.openapi.util.Pair<PsiElement, com.intellij.openapi.util.TextRange>> result = new java.util.ArrayList<>();
    for (InjectionRegistrarImpl.Injection injection : InjectionRegistrarImpl.inject(host)) {
      for (InjectionRegistrarImpl.Place place : injection.places) {
        if (place.host == host) {
          result.add(com.intellij.openapi.util.Pair.create(injection.file, place.range));
          break;
        }
      }
    }
    return result.isEmpty() ? null : result;
  }

  /** Gives the visitor each file injected into the host, with the places of its injection. */
  public void enumerate(PsiElement host, com.intellij.psi.PsiLanguageInjectionHost.InjectedPsiVisitor visitor) {
    for (InjectionRegistrarImpl.Injection injection : InjectionRegistrarImpl.inject(host)) {
      if (injection.file != null) visitor.visit(injection.file, injection.places);
    }
  }

  /** As enumerate; the containing file and whether to look up from the host are the host's own options. */
  public void enumerateEx(PsiElement host, PsiFile containingFile, boolean probeUp, com.intellij.psi.PsiLanguageInjectionHost.InjectedPsiVisitor visitor) {
    // containingFile and probeUp are ignored here.
    enumerate(host, visitor);
  }

  /** The element at the offset of the code injected into the host at that offset of the file, or null. */
  public PsiElement findInjectedElementAt(PsiFile file, int offset) {
    PsiElement leaf = file.findElementAt(offset);
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (!(e instanceof PsiLanguageInjectionHost)) continue;
      List<InjectionRegistrarImpl.Injection> injections = InjectionRegistrarImpl.inject(e);
      int inHost = offset - e.getTextRange().getStartOffset();
      for (InjectionRegistrarImpl.Injection injection : injections) {
        int before = 0;
        for (InjectionRegistrarImpl.Place place : injection.places) {
          if (place.host == e && place.range.containsOffset(inHost)) {
            int prefix = place.prefix == null ? 0 : place.prefix.length();
            return injection.file.findElementAt(before + prefix + inHost - place.range.getStartOffset());
          }
          before += (place.prefix == null ? 0 : place.prefix.length()) + place.range.getLength() + (place.suffix == null ? 0 : place.suffix.length());
        }
      }
    }
    return null;
  }
}
