/*
 * Supplies the color settings page for PO files: seven labelled entries map to the text attribute
 * keys defined in LocaleSyntaxHighlighter. A short sample is shown, highlighted by whatever
 * highlighter the factory finds for LocaleFileType. The name and icon come from fixed text and
 * from the file type, and no extra color descriptors or highlighting tags are offered.
 */
package com.jetbrains.localization;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class LocaleColorsPage implements ColorSettingsPage {
    /**
     * Built once in the static block; every getAttributeDescriptors call returns this same array,
     * and each label pairs with one key from LocaleSyntaxHighlighter.
     */
    private static final AttributesDescriptor[] ATTRS;
    /**
     * Stays empty, so the demo text carries no custom tags to map to keys.
     */
    @NonNls
    private static final HashMap<String, TextAttributesKey> ourTagToDescriptorMap;

    static {
        ATTRS = new AttributesDescriptor[]{
                new AttributesDescriptor("Msgctxt", LocaleSyntaxHighlighter.LOCALE_MSGCTXT),
                new AttributesDescriptor("Msgid", LocaleSyntaxHighlighter.LOCALE_MSGID),
                new AttributesDescriptor("Msgid (plural)", LocaleSyntaxHighlighter.LOCALE_MSGID_PLURAL),
                new AttributesDescriptor("Msgstr", LocaleSyntaxHighlighter.LOCALE_MSGSTR),
                new AttributesDescriptor("Msgstr (plural)", LocaleSyntaxHighlighter.LOCALE_MSGSTR_PLURAL),
                new AttributesDescriptor("Comment", LocaleSyntaxHighlighter.LOCALE_COMMENT),
                new AttributesDescriptor("String", LocaleSyntaxHighlighter.LOCALE_STRING),
        };
        ourTagToDescriptorMap = new HashMap<>();
    }

    @NotNull
    public String getDisplayName() {
        return "gettext PO";
    }

    public Icon getIcon() {
        return LocaleFileType.INSTANCE.getIcon();
    }

    @NotNull
    public AttributesDescriptor[] getAttributeDescriptors() {
        return ATTRS;
    }

    @NotNull
    public ColorDescriptor[] getColorDescriptors() {
        return ColorDescriptor.EMPTY_ARRAY;
    }

    @NotNull
    public SyntaxHighlighter getHighlighter() {
        // Looked up through the factory with no project or file rather than constructed here, so
        // the page uses the highlighter registered for the file type; the assert backs the NotNull
        // contract.
        SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(LocaleFileType.INSTANCE, null, null);
        assert highlighter != null;
        return highlighter;
    }

    @NotNull
    public String getDemoText() {
        // The sample holds a comment, msgctxt, msgid, msgstr, msgid_plural, an indexed msgstr and
        // strings, so each of the seven listed attributes has text to color.
        return "# Sample for .po file highlighting\n"
                + "msgctxt \"context\"\n"
                + "msgid \"DATETIME_FORMAT\"\n"
                + "msgstr \"j N Y P\"\n"
                + "msgid_plural \"found %d fatal errors\"\n"
                + "msgstr[0] \"found %d fatal errors\"";

    }

    public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
        return ourTagToDescriptorMap;
    }
}
