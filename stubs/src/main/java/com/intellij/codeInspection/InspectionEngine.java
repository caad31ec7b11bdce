// Stand-in for the host IDE's platform: runs the local inspections on a file as the editor does while it shows the file: each
// inspection registered for the file's language (or a language it is a dialect of, or every language) and on by default gets every
// element of the file through its visitor; a problem that a suppressor of the file's language turns off at its element is dropped.
package com.intellij.codeInspection;

import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;

import java.util.ArrayList;
import java.util.List;

public final class InspectionEngine {
  public static final ExtensionPointName<LocalInspectionEP> LOCAL_INSPECTION_EP = ExtensionPointName.create("com.intellij.localInspection");

  private InspectionEngine() { }

  /** The local inspections that run on files of the language, in the order registered. */
  public static List<LocalInspectionEP> inspectionsFor(Language language) {
    List<LocalInspectionEP> result = new ArrayList<>();
    for (LocalInspectionEP ep : LOCAL_INSPECTION_EP.getExtensionList()) {
      if (!ep.enabledByDefault) continue;
      boolean applies = ep.language == null || ep.language.isEmpty();
      // Dialects always match here. The platform skips them for an inspection registered with
      // applyToDialects="false".
      for (Language l = language; l != null && !applies; l = l.getBaseLanguage()) applies = l.getID().equals(ep.language);
      if (applies) result.add(ep);
    }
    return result;
  }

  /** The name the inspection is known by: the one it is registered with, else its own. */
  public static String getShortName(LocalInspectionEP ep) {
    return ep.shortName != null && !ep.shortName.isEmpty() ? ep.shortName : ep.getInstance().getShortName();
  }

  /** The problems the inspection finds in the file that no suppressor turns off, in the order found. */
  public static List<ProblemDescriptor> inspect(PsiFile file, LocalInspectionEP ep) {
    ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(file.getProject()), file, true);
    PsiElementVisitor visitor = ep.getInstance().buildVisitor(holder, true, new LocalInspectionToolSession(file));
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        element.accept(visitor);
        super.visitElement(element);
      }
    });
    String shortName = getShortName(ep);
    List<ProblemDescriptor> result = new ArrayList<>();
    for (ProblemDescriptor problem : holder.getResults()) {
      if (!isSuppressed(problem.getPsiElement(), shortName) && !ep.getInstance().isSuppressedFor(problem.getPsiElement())) result.add(problem);
    }
    return result;
  }

  /** True when a suppressor of the file's language turns the inspection off at the element. */
  private static boolean isSuppressed(PsiElement element, String shortName) {
    for (InspectionSuppressor suppressor : LanguageInspectionSuppressors.INSTANCE.allForLanguage(element.getContainingFile().getLanguage())) {
      if (suppressor.isSuppressedFor(element, shortName)) return true;
    }
    return false;
  }
}
