/*
 * Defines the single PO file type, bound to LocaleLanguage, with "Locale" as its internal name,
 * "gettext PO" as its description, "po" as default extension and the i18n icon.
 */
package com.jetbrains.localization;

import com.intellij.openapi.fileTypes.LanguageFileType;

import icons.LocalizationIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocaleFileType extends LanguageFileType {
    public static final LocaleFileType INSTANCE = new LocaleFileType();
    @NonNls
    public static final String DEFAULT_EXTENSION = "po";
    @NonNls
    private static final String NAME = "Locale";

    /**
     * Private so INSTANCE stays the only instance; the file type factory and the settings page
     * both refer to it.
     */
    private LocaleFileType() {
        super(LocaleLanguage.INSTANCE);
    }

    @NotNull
    public String getName() {
        return NAME;
    }

    @NotNull
    public String getDescription() {
        return "gettext PO";
    }

    @NotNull
    public String getDefaultExtension() {
        return DEFAULT_EXTENSION;
    }

    @Nullable
    public Icon getIcon() {
        return LocalizationIcons.I18n;
    }
}
