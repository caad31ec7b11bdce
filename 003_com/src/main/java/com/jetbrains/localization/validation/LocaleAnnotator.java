package com.jetbrains.localization.validation;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.psi.PsiElement;
import com.jetbrains.localization.LocaleElementTypes;
import com.jetbrains.localization.psi.impl.LocalePsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the checks the locale language runs on each element (see LocaleLanguage.getAnnotators()):
 * a subclass overrides the visit method of the elements it checks and reports to getHolder().
 */
public abstract class LocaleAnnotator {
    private AnnotationHolder myHolder;

    /** Hands the element to the visit method of its kind, with the holder to report to. */
    public synchronized void annotateElement(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
        // The holder lives in a field, so calls are synchronized to keep threads from swapping
        // each other's holder.
        myHolder = holder;
        try {
            // Other elements reach no visit method.
            if (element instanceof LocalePsiElement
                    && element.getNode().getElementType() == LocaleElementTypes.STRING_LITERAL_EXPRESSION) {
                visitStringLiteral((LocalePsiElement) element);
            }
        } finally {
            // Cleared even on failure, so getHolder is null outside a visit.
            myHolder = null;
        }
    }

    protected AnnotationHolder getHolder() {
        return myHolder;
    }

    public void visitStringLiteral(LocalePsiElement node) {
    }
}
