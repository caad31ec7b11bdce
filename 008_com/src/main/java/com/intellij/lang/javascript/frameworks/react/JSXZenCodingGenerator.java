/*
 * Expands Emmet abbreviations inside JSX files. The first context check always requires the JSX
 * dialect, then accepts markup or HTML-text contexts, and otherwise looks at the element where the
 * typed abbreviation starts to see whether JSXHtmlContextType accepts it. Tags are built as simple
 * templates, parsing is delegated to JSXEmmetParser, and the whole generator is gated by the
 * JSXEmmetOptions flag, which a small settings page with one checkbox reads and writes.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.codeInsight.template.CustomTemplateCallback;
import com.intellij.codeInsight.template.HtmlTextContextType;
import com.intellij.codeInsight.template.emmet.EmmetParser;
import com.intellij.codeInsight.template.emmet.generators.XmlZenCodingGeneratorImpl;
import com.intellij.codeInsight.template.emmet.generators.ZenCodingGenerator;
import com.intellij.codeInsight.template.emmet.tokens.ZenCodingToken;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.xml.XmlElement;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBPanel;
import com.intellij.xml.util.HtmlUtil;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXZenCodingGenerator extends XmlZenCodingGeneratorImpl {

  @Override
  public boolean isMyContext(@NotNull CustomTemplateCallback callback, boolean wrapping) {
    final PsiElement context = callback.getContext();
    // Non-JSX files are rejected before any other check runs.
    if (!DialectDetector.isJSX(context)) {
      return false;
    }
    if (super.isMyContext(callback, wrapping) || HtmlTextContextType.isInContext(context)) {
      return true;
    }
    // The key is the abbreviation typed before the caret; without one there is nothing to locate.
    final String templateKey = computeTemplateKey(callback);
    if (templateKey == null) {
      return false;
    }
    final CaretModel caretModel = callback.getEditor().getCaretModel();
    // Example: caret at offset 20 with key "div" gives a start of 17, the first character of the
    // abbreviation; a key longer than the caret offset gives a negative start and a null element.
    final int startOffset = caretModel.getOffset() - templateKey.length();
    final PsiElement at = startOffset >= 0 ? callback.getFile().findElementAt(startOffset) : null;
    return JSXHtmlContextType.isInContext(at);
  }

  @Override
  public boolean isMyContext(@NotNull PsiElement context, boolean wrapping) {
    // Accepts the generator's own language, or whitespace sitting directly under an XML element in
    // a JSX file.
    if (isMyLanguage(context.getLanguage()) ||
        (context instanceof PsiWhiteSpace && context.getParent() instanceof XmlElement && DialectDetector.isJSX(context))) {
      // When wrapping a selection, a matching context is enough; plain expansion also needs HTML
      // text context.
      return wrapping || HtmlTextContextType.isInContext(context);
    }
    return false;
  }

  @Override
  public TemplateImpl createTemplateByKey(@NotNull String key, boolean forceSingleTag) {
    StringBuilder sb = new StringBuilder();
    sb.append('<').append(key);
    // Example: "div" becomes "<div>$END$</div>" with the caret left between the tags, while "br",
    // a single HTML tag, becomes "<br/>"; forceSingleTag self-closes any key.
    if (forceSingleTag || HtmlUtil.isSingleHtmlTag(key)) {
      sb.append("/>");
    }
    else {
      sb.append(">$END$</").append(key).append('>');
    }
    // The template is created with empty key and group strings, holding only the built text.
    return new TemplateImpl("", sb.toString(), "");
  }

  @NotNull
  @Override
  public EmmetParser createParser(List<ZenCodingToken> tokens,
                                  CustomTemplateCallback callback,
                                  ZenCodingGenerator generator,
                                  boolean surroundWithTemplate) {
    return new JSXEmmetParser(tokens, callback, generator, surroundWithTemplate);
  }

  @Override
  public boolean isEnabled() {
    // The generator is active only while the stored JSX Emmet option is on.
    return JSXEmmetOptions.getInstance().isEmmetEnabled();
  }

  @Nullable
  @Override
  public Configurable createConfigurable() {
    return new MyConfigurable();
  }

  private static class MyConfigurable implements SearchableConfigurable {
    /**
     * Set to null by disposeUIResources, which is why every method below checks it first.
     */
    private JBCheckBox myEnabledCheckBox = new JBCheckBox("Enable JSX Emmet");

    @NotNull
    @Override
    public String getId() {
      return "reference.idesettings.emmet.jsx";
    }

    @Override
    @Nls
    public String getDisplayName() {
      return "JSX";
    }

    @Nullable
    @Override
    public String getHelpTopic() {
      // The help topic reuses the configurable id.
      return getId();
    }

    @Nullable
    @Override
    public JComponent createComponent() {
      JBPanel panel = new JBPanel(new BorderLayout());
      // After disposal the panel is returned empty.
      if (myEnabledCheckBox != null) {
        panel.add(myEnabledCheckBox, BorderLayout.NORTH);
      }
      return panel;
    }

    @Override
    public boolean isModified() {
      // Reports a change only when the checkbox differs from the stored option; after disposal it
      // is never modified.
      return myEnabledCheckBox != null && myEnabledCheckBox.isSelected() != JSXEmmetOptions.getInstance().isEmmetEnabled();
    }

    @Override
    public void apply() throws ConfigurationException {
      if (myEnabledCheckBox != null) {
        // Persists the checkbox state; reset copies the stored value back into the checkbox.
        JSXEmmetOptions.getInstance().setEmmetEnabled(myEnabledCheckBox.isSelected());
      }
    }

    @Override
    public void reset() {
      if (myEnabledCheckBox != null) {
        myEnabledCheckBox.setSelected(JSXEmmetOptions.getInstance().isEmmetEnabled());
      }
    }

    @Override
    public void disposeUIResources() {
      myEnabledCheckBox = null;
    }
  }

  @Override
  public boolean isHtml(@NotNull CustomTemplateCallback callback) {
    // Every JSX context is treated as HTML for Emmet purposes.
    return true;
  }
}
