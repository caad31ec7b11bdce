// Stand-in for the host IDE: the start's verb "fix FILE OFFSET [NAME]": the quick fixes the IDE offers at the caret (Alt+Enter):
// those of the problems the file's local inspections find there and the suppressions their languages' suppressors offer for
// them, then the registered intentions available at the caret (by their text); with a name, applies that fix and prints the
// changed file, then each other file the fix changed or made, after its path (in memory; the files on disk are not changed, but a
// file the fix makes exists, empty). For a stored run configuration FILE, the fix offered (named Fix) is the one of the problem
// the configuration's check finds.
package backend.start;

import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.InspectionSuppressor;
import com.intellij.codeInspection.LanguageInspectionSuppressors;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class FixVerb {
  /** The standard output as it is when printing (ActionVerb's): a test capturing System.out gets what the verb prints. */
  private static final PrintStream out = ActionVerb.out;

  private FixVerb() { }

  /** A fix offered for a problem. */
  private record Offer(LocalQuickFix fix, ProblemDescriptor problem, String shortName) { }

  public static boolean run(Project project, Path path, int offset, String name) {
    if (RunVerb.isStoredConfiguration(path)) return fixConfiguration(project, path, name);
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toString());
    PsiFile psiFile = file == null || file.isDirectory() ? null : PsiManager.getInstance(project).findFile(file);
    if (psiFile == null || offset < 0 || offset > psiFile.getTextLength()) {
      out.println("No file of a registered language, or no such offset: " + path + " " + offset);
      return false;
    }
    List<Offer> offers = offersAt(project, psiFile, offset);
    com.intellij.openapi.editor.Editor editor = Targets.editorAt(project, file, offset, false);
    List<com.intellij.codeInsight.intention.IntentionAction> intentions = intentionsAt(project, psiFile, editor);
    if (name == null) {
      out.println("Fixes at " + offset + " of " + file.getPath() + ": " + offers.size());
      for (Offer offer : offers) {
        out.println("  " + offer.fix().getName() + "    (" + offer.shortName() + ": " + offer.problem().getDescriptionTemplate() + ")");
      }
      out.println("Intentions at " + offset + ": " + intentions.size());
      for (com.intellij.codeInsight.intention.IntentionAction intention : intentions) {
        out.println("  " + intention.getText() + "    (" + intention.getClass().getSimpleName() + ")");
      }
      return true;
    }
    for (com.intellij.codeInsight.intention.IntentionAction intention : intentions) {
      if (!intention.getText().equals(name)) continue;
      java.util.Map<PsiFile, String> before = Targets.snapshot(project);
      try {
        // the IDE runs an intention on the event dispatch thread, in a write action unless the intention starts its own
        javax.swing.SwingUtilities.invokeAndWait(() -> {
          if (intention.startInWriteAction()) {
            com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(project, () -> intention.invoke(project, editor, psiFile));
          }
          else {
            intention.invoke(project, editor, psiFile);
          }
        });
      }
      catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
        out.println("The intention '" + name + "' failed: " + (e.getCause() != null ? e.getCause() : e));
        return false;
      }
      out.print(psiFile.getText());
      Targets.printChanged(project, before, psiFile);
      return true;
    }
    for (Offer offer : offers) {
      if (offer.fix().getName().equals(name)) {
        java.util.Map<PsiFile, String> before = Targets.snapshot(project);
        try {
          // the IDE applies a quick fix on the event dispatch thread
          javax.swing.SwingUtilities.invokeAndWait(() -> offer.fix().applyFix(project, offer.problem()));
        }
        catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
          out.println("The fix '" + name + "' failed: " + (e.getCause() != null ? e.getCause() : e));
          return false;
        }
        out.print(psiFile.getText());
        Targets.printChanged(project, before, psiFile);
        return true;
      }
    }
    out.println("No fix '" + name + "' at " + offset + " of " + file.getPath());
    return false;
  }

  /**
   * A stored run configuration: the fix of the problem its check finds (the IDE's run configuration editor shows the problem with a
   * "Fix" button); applied, the configuration prints as it would be stored, then each file the fix changed or made.
   */
  private static boolean fixConfiguration(Project project, Path path, String name) {
    com.intellij.execution.configurations.RunConfiguration configuration;
    try {
      configuration = RunVerb.read(project, path);
    }
    catch (Exception e) {
      out.println("Cannot read the run configuration " + path + ": " + e.getMessage());
      return false;
    }
    com.intellij.execution.configurations.RuntimeConfigurationException problem = null;
    try {
      configuration.checkConfiguration();
    }
    catch (com.intellij.execution.configurations.RuntimeConfigurationException e) {
      problem = e;
    }
    Runnable fix = problem == null ? null : problem.getQuickFix();
    if (name == null) {
      out.println("Fixes of the run configuration '" + configuration.getName() + "': " + (fix == null ? 0 : 1));
      if (problem != null) out.println("  " + (fix == null ? "(none)" : "Fix") + "    (" + problem.getMessage() + ")");
      return true;
    }
    if (fix == null || !name.equals("Fix")) {
      out.println("No fix '" + name + "' of the run configuration '" + configuration.getName() + "'");
      return false;
    }
    java.util.Map<PsiFile, String> before = Targets.snapshot(project);
    try {
      javax.swing.SwingUtilities.invokeAndWait(fix);
    }
    catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
      out.println("The fix '" + name + "' failed: " + (e.getCause() != null ? e.getCause() : e));
      return false;
    }
    org.jdom.Element element = new org.jdom.Element("configuration").setAttribute("name", configuration.getName())
      .setAttribute("type", configuration.getType().getId()).setAttribute("factoryName", configuration.getFactory().getId());
    try {
      configuration.writeExternal(element);
    }
    catch (com.intellij.openapi.util.WriteExternalException e) {
      out.println("Cannot write the run configuration: " + e.getMessage());
      return false;
    }
    out.println(new org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat())
                  .outputString(new org.jdom.Element("component").setAttribute("name", "ProjectRunConfigurationManager").addContent(element)));
    Targets.printChanged(project, before);
    return true;
  }

  /** The registered intentions available at the editor's caret, in the order registered. */
  private static List<com.intellij.codeInsight.intention.IntentionAction> intentionsAt(Project project, PsiFile psiFile,
                                                                                      com.intellij.openapi.editor.Editor editor) {
    List<com.intellij.codeInsight.intention.IntentionAction> result = new ArrayList<>();
    if (editor == null) return result;
    for (com.intellij.codeInsight.intention.IntentionActionBean bean : com.intellij.codeInsight.intention.IntentionActionBean.EP_NAME.getExtensionList()) {
      com.intellij.codeInsight.intention.IntentionAction intention;
      try {
        intention = bean.getInstance();
      }
      catch (RuntimeException e) {
        continue; // one the host cannot create (the start reports it) is not offered
      }
      if (intention.isAvailable(project, editor, psiFile)) result.add(intention);
    }
    return result;
  }

  /** The fixes of the problems whose element holds the offset, then the suppressions available for each. */
  private static List<Offer> offersAt(Project project, PsiFile psiFile, int offset) {
    List<Offer> offers = new ArrayList<>();
    for (LocalInspectionEP ep : InspectionEngine.inspectionsFor(psiFile.getLanguage())) {
      String shortName = InspectionEngine.getShortName(ep);
      for (ProblemDescriptor problem : InspectionEngine.inspect(psiFile, ep)) {
        PsiElement element = problem.getPsiElement();
        if (!element.getTextRange().containsOffset(offset)) continue;
        for (LocalQuickFix fix : problem.getFixes()) offers.add(new Offer(fix, problem, shortName));
        for (InspectionSuppressor suppressor : LanguageInspectionSuppressors.INSTANCE.allForLanguage(psiFile.getLanguage())) {
          for (SuppressQuickFix fix : suppressor.getSuppressActions(element, shortName)) {
            if (fix.isAvailable(project, element)) offers.add(new Offer(fix, problem, shortName));
          }
        }
      }
    }
    return offers;
  }
}
