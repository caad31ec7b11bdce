package com.jetbrains.localization;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A token or node type of the locale language.
 */
public class LocaleElementType extends IElementType {
    public LocaleElementType(@NotNull @NonNls String debugName) {
        // Every type made here belongs to the locale language.
        super(debugName, LocaleLanguage.INSTANCE);
    }
}
