// Stand-in for the IDE's Cucumber plug-in: a step definition: its element, and the regular expression (Java syntax) a step's
// whole text must match for the step to be defined by it.
package org.jetbrains.plugins.cucumber.steps;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.openapi.roots.ProjectFileIndex;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class AbstractStepDefinition {
  private final PsiElement myElement;

  protected AbstractStepDefinition(PsiElement element) { myElement = element; }

  public PsiElement getElement() { return myElement; }

  /** The regular expression (Java syntax) of the definition, or null when it has none. */
  public String getCucumberRegex() { return myElement == null ? null : getCucumberRegexFromElement(myElement); }

  protected abstract String getCucumberRegexFromElement(PsiElement element);

  /** Whether the step text matches the definition's expression as a whole. */
  public boolean matches(String stepName) {
    String regex = getCucumberRegex();
    if (regex == null) return false;
    try {
      return Pattern.compile(regex).matcher(stepName).matches();
    }
    catch (PatternSyntaxException e) {
      return false;
    }
  }

  /** Whether the definition may define the step (a framework may restrict it, to a keyword say). */
  public boolean supportsStep(PsiElement step) { return true; }

  /** The steps of the feature files in the scope that resolve to this definition's element. */
  public Collection<GherkinStep> findSteps(SearchScope scope) {
    List<GherkinStep> result = new ArrayList<>();
    if (myElement == null) return result;
    for (VirtualFile file : ProjectFileIndex.getInstance(myElement.getProject()).getContentFiles()) {
      if (scope instanceof GlobalSearchScope && !((GlobalSearchScope)scope).contains(file)) continue;
      PsiFile psiFile = PsiManager.getInstance(myElement.getProject()).findFile(file);
      if (!(psiFile instanceof GherkinFile)) continue;
      for (GherkinStep step : PsiTreeUtil.findChildrenOfType(psiFile, GherkinStep.class)) {
        for (PsiReference reference : step.getReferences()) {
          if (reference.isReferenceTo(myElement)) result.add(step);
        }
      }
    }
    return result;
  }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + getCucumberRegex() + ")"; }
}
