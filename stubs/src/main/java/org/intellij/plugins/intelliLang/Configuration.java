// Stand-in for the IDE's IntelliLang plug-in: a project's injections configured in the settings (kept in memory; none at first).
package org.intellij.plugins.intelliLang;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.intellij.plugins.intelliLang.inject.config.BaseInjection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Configuration {
  private static final Map<Project, Configuration> ourInstances = new WeakHashMap<>();
  private final List<BaseInjection> myInjections = new ArrayList<>();

  public static synchronized Configuration getProjectInstance(Project project) {
    return ourInstances.computeIfAbsent(project, p -> new Configuration());
  }

  /** The injections of the support. */
  public List<BaseInjection> getInjections(String injectorId) {
    List<BaseInjection> result = new ArrayList<>();
    for (BaseInjection injection : myInjections) if (injection.getSupportId().equals(injectorId)) result.add(injection);
    return result;
  }

  /** Puts the new injections in place of the old ones and deletes the elements (comments that asked for injections). */
  public void replaceInjectionsWithUndo(Project project, PsiFile hostFile, Collection<? extends BaseInjection> newInjections,
                                        Collection<? extends BaseInjection> originalInjections, Collection<? extends PsiElement> psiElementsToRemove) {
    // Nothing here can be undone, unlike in the plug-in: the list changes and the elements are
    // deleted at once.
    myInjections.removeAll(originalInjections);
    myInjections.addAll(newInjections);
    for (PsiElement element : psiElementsToRemove) element.delete();
  }
}
