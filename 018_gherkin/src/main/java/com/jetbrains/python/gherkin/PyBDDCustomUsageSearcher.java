/*
 * Reports usages of a Python step definition function as the Gherkin steps it matches. The search
 * runs inside a read action. The runnable first checks that the element is a function, that a
 * Gherkin API applies to it, and that its AST may be loaded. It then turns each decorator
 * recognized as a step definition into the steps found in the search scope and hands each of them
 * to the processor.
 */
package com.jetbrains.python.gherkin;

import com.intellij.find.findUsages.CustomUsageSearcher;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.usageView.UsageInfo;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.intellij.util.Processor;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.psi.PyDecoratable;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

/**
 * Finds usages of step definition in feature files.
 */
public class PyBDDCustomUsageSearcher extends CustomUsageSearcher {
  public void processElementUsages(@NotNull final PsiElement element, @NotNull final Processor<Usage> processor,
                                   @NotNull final FindUsagesOptions options) {
    // Only the search scope is taken from the options.
    ApplicationManager.getApplication().runReadAction(new MyRunnable(element, processor, options.searchScope));
  }

  /**
   * Performs search in a read action.
   */
  private static class MyRunnable implements Runnable {
    @NotNull
    private final PsiElement myElement;
    @NotNull
    private final Processor<Usage> myProcessor;
    @NotNull
    private final SearchScope mySearchScope;

    MyRunnable(@NotNull final PsiElement element,
               @NotNull final Processor<Usage> processor,
               @NotNull final SearchScope searchScope) {
      myElement = element;
      myProcessor = processor;
      mySearchScope = searchScope;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void run() {
      if (!(myElement instanceof PyFunction)) {
        return;
      }
      final PyDecoratable function = (PyDecoratable)myElement;
      // Without a Gherkin API for the element nothing can be matched, so the search ends with no
      // results.
      final PyGherkinApi api = PyGherkinApi.getPyGherkinApi(myElement);
      if (null == api) {
        return;
      }

      final TypeEvalContext context = TypeEvalContext.deepCodeInsight(myElement.getProject());
      // Reading decorators needs the syntax tree; if the context does not allow switching to it,
      // the search stops instead of loading it.
      if (!context.maySwitchToAST(myElement)) {
        return;
      }
      final PyDecoratorList list = function.getDecoratorList();
      if (null == list) {
        return;
      }

      // Steps from all decorators are collected first and reported afterwards, so a function with
      // several step decorators reports the steps of each.
      final List<GherkinStep> results = new ArrayList<GherkinStep>();
      for (final PyDecorator decorator : list.getDecorators()) {
        final PyStepDefinition stepDefinition = api.getDefinitionByDecorator(decorator, context);
        if (stepDefinition != null) {
          results.addAll(stepDefinition.findSteps(mySearchScope));
        }
      }
      for (final PsiElement gherkinStep : results) {
        // Each step is wrapped as a usage; the processor's boolean result is not checked, so every
        // collected step is passed on.
        myProcessor.process(new UsageInfo2UsageAdapter(new UsageInfo(gherkinStep)));
      }
    }
  }
}
