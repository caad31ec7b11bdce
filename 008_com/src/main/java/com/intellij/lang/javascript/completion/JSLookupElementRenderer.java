/*
 * Renders a JavaScript completion item: its name (prefixed with '#' for private sharp items),
 * icon, strikeout, boldness, and its type and tail texts. Type and tail are computed in the
 * background when the renderer is built and are cached on the PSI element under a user-data key. A
 * sentinel pair marks that work as pending. Rendering waits once with a timeout, then shows
 * "[incomplete]" if the result is still pending. Presentations that only check boldness receive
 * just the bold flag and this renderer.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSLookupElementRenderer extends LookupElementRenderer<LookupElement> implements JSLookupUtilImpl.IBoldnessProvidingLookupElementRenderer {

  private final String myName;
  private final JSLookupPriority myPriority;
  private final boolean myEcma;
  private final boolean myIsBold;
  @Nullable private final JSTypeSubstitutor myTypeSubstitutor;
  private static final String KEY = "JSLookupElementRenderer.TYPE_AND_TAIL";
  private static final Key<Couple<String>> TYPE_AND_TAIL = Key.create(KEY);
  /**
   * Compared by identity, so even a computed pair with equal strings is never taken for the
   * pending marker.
   */
  private static final Couple<String> NOT_COMPUTED = Couple.of("$NA$", "$NA$");

  public JSLookupElementRenderer(final String name,
                                 @Nullable final PsiElement element,
                                 @Nullable final JSLookupPriority priority,
                                 final boolean ecma,
                                 final boolean isBold,
                                 @Nullable final JSTypeSubstitutor typeSubstitutor) {
    myName = name;
    myPriority = priority;
    myEcma = ecma;
    myIsBold = isBold;
    myTypeSubstitutor = typeSubstitutor;
    if (element != null) {
      // The sentinel is stored before the task is submitted, so a render that runs first sees the
      // pending state.
      element.putUserData(TYPE_AND_TAIL, NOT_COMPUTED);
      JSCompletionService.getInstance(element.getProject()).submitBackgroundActivity(() -> {
        AtomicReference<Couple<String>> result = new AtomicReference<>(NOT_COMPUTED);
        // On the dispatch thread the texts are computed directly; elsewhere a read action is used
        // that gives way to write actions. If that read action does not complete, the reference
        // still holds the sentinel, and the sentinel is what gets stored.
        if (ApplicationManager.getApplication().isDispatchThread()) {
          result.set(computeTypeAndTail(element, typeSubstitutor));
        }
        else {
          ProgressIndicatorUtils.runInReadActionWithWriteActionPriority(() -> {
            result.set(computeTypeAndTail(element, typeSubstitutor));
          });
        }
        element.putUserData(TYPE_AND_TAIL, result.get());
      });
    }
  }

  @Nullable
  private static Couple<String> computeTypeAndTail(@NotNull PsiElement element, JSTypeSubstitutor typeSubstitutor) {
    ProgressManager.checkCanceled();
    // An invalid element yields null. When null is cached, rendering shows no type or tail text.
    return element.isValid() ? JSLookupUtilImpl.getTypeAndTailTexts(element, typeSubstitutor) : null;
  }

  @Override
  public void renderElement(final LookupElement element, final LookupElementPresentation presentation) {
    // A bold-checking presentation only records the bold flag and which renderer to use; nothing
    // else is drawn.
    if (presentation instanceof JSLookupUtilImpl.BoldCheckingLookupElementPresentation) {
      presentation.setItemTextBold(myIsBold);
      ((JSLookupUtilImpl.BoldCheckingLookupElementPresentation)presentation).setUseRenderer(this);
      return;
    }

    PsiElement value = getValidElement(element);
    presentation.setItemText( JSUtils.isPrivateSharpItem(value) ? '#'+myName:myName);

    final boolean real = presentation.isReal();
    // Full details are drawn for real presentations, for items with no priority, and for
    // priorities at or after MAX_PRIORITY in enum declaration order. Other items get only their
    // text.
    if (myPriority == null || myPriority.compareTo(JSLookupPriority.MAX_PRIORITY) >= 0 || real) {

      // A presentation that is not real gets an empty placeholder icon instead of resolving the
      // element's icon.
      presentation.setIcon(
        real ? JSLookupUtilImpl.getIcon(value) : JSLookupUtilImpl.IconHolder.ourEmptyIconWithVisibility
      );

      if (real) {
        presentation.setStrikeout(JSDocumentationUtils.isDeprecated(value));
      }
      presentation.setItemTextBold(myIsBold);

      if (value != null) {
        Couple<String> data = value.getUserData(TYPE_AND_TAIL);
        // A pending result gets one timed wait on the completion service before the cache is read
        // again.
        if (data == NOT_COMPUTED && JSCompletionService.getInstance(value.getProject()).awaitWithTimeout()) {
          data = value.getUserData(TYPE_AND_TAIL);
        }
        if (data == NOT_COMPUTED) {
          presentation.setTailText("[incomplete]", true);
        }
        else if (data != null) {
          presentation.setTypeText(data.first);
          presentation.setTailText(data.second, false);
        }
      }
    }
  }

  @Nullable
  private static PsiElement getValidElement(@NotNull LookupElement element) {
    PsiElement value = element.getPsiElement();
    // A missing or invalid element is treated as null, so no icon details, strikeout or type text
    // come from it.
    if (value == null || !value.isValid()) {
      value = null;
    }
    return value;
  }

  @Override
  public LookupElementRenderer<LookupElement> copyWithBoldness(final boolean bold) {
    if (myIsBold == bold) return this;
    // The copy passes no element, so it starts no new background work; it still reads whatever
    // texts are cached on the element.
    return new JSLookupElementRenderer(myName, null, myPriority, myEcma, bold, myTypeSubstitutor);
  }
}
