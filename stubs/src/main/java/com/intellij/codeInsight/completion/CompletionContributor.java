// Stand-in for the host IDE's platform: gives completion items for a language (extension point completion.contributor,
// language="ID" implementationClass="..."): the providers registered with extend() whose place pattern accepts the position.
package com.intellij.codeInsight.completion;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CompletionContributor {
  public static final LanguageExtension<CompletionContributor> INSTANCE = new LanguageExtension<>("com.intellij.completion.contributor");

  private final List<Registration> myRegistrations = new CopyOnWriteArrayList<>();

  private static final class Registration {
    final CompletionType type;
    final ElementPattern<? extends PsiElement> place;
    final CompletionProvider<CompletionParameters> provider;

    Registration(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
      this.type = type;
      this.place = place;
      this.provider = provider;
    }
  }

  /** Registers the provider for the completion type (null: any) at positions the pattern accepts. */
  public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
    myRegistrations.add(new Registration(type, place, provider));
  }

  /** Runs the providers whose type and place match, in the order they were registered, until one stops the result set. */
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Registration registration : myRegistrations) {
      if (registration.type != null && registration.type != parameters.getCompletionType()) continue;
      ProcessingContext context = new ProcessingContext();
      if (!registration.place.accepts(parameters.getPosition(), context)) continue;
      registration.provider.addCompletionVariants(parameters, context, result);
      if (result.isStopped()) return;
    }
  }

  /** The contributors of the language, then of its base languages, then of any language. */
  public static List<CompletionContributor> forLanguage(Language language) { return INSTANCE.allForLanguage(language); }
}
