/*
 * Provides a text field with auto-completion for choosing a database object by name from a
 * candidate list, and marks the text with a warning highlight when no candidate matches it.
 * Callers pass candidates through setItems. Typed text is unquoted by the context's dialect and
 * matched using the context's casing provider. Subclasses say how to read an item's name and
 * parent name, which drive completion lookup strings, type text and sort order.
 */
package com.intellij.database.view.editors;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbRenamePsiElementProcessor;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.ex.util.EmptyEditorHighlighter;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DatabaseObjectRefEditor<Das> {
  private final EditorTextField myEditor;
  private final DatabaseEditorContext myContext;
  /**
   * Starts empty, so until setItems is called getObject returns null and any text gets the warning
   * highlight.
   */
  private JBIterable<Das> myItems = JBIterable.empty();

  public DatabaseObjectRefEditor(@NotNull DatabaseEditorContext context) {
    myContext = context;
    myEditor = new TextFieldWithAutoCompletion<>(myContext.getProject(), new MyCompletionProvider(), false, "");
    // Each time the field sets up its editor, this swaps in a plain-text highlighter and reapplies
    // the no-match warning.
    myEditor.addSettingsProvider(editor -> {
      editor.setHighlighter(new EmptyEditorHighlighter(editor.getColorsScheme().getAttributes(HighlighterColors.TEXT)));
      updateAdditionalHighlighting(editor);
    });
  }

  public void setItems(@NotNull JBIterable<Das> items) {
    // The highlight is not refreshed here; it catches up on the next setObject call or editor
    // setup.
    myItems = items;
  }

  @NotNull
  public EditorTextField getEditor() {
    return myEditor;
  }

  @NotNull
  public String getName() {
    // Typed text may be quoted, so it is unquoted to get the bare identifier that item names are
    // compared against.
    return myContext.getDialect().unquoteIdentifier(myEditor.getText());
  }

  @Nullable
  public Das getObject() {
    return getObject(myItems);
  }

  @Nullable
  protected Das getObject(JBIterable<Das> items) {
    String name = getName();
    CasingProvider provider = myContext.getCasingProvider();
    // DeObject items use the rename processor's name check and all others are treated as
    // DasObject; with duplicate names the first match in iteration order wins, and no match gives
    // null.
    return items.filter(o -> (o instanceof DeObject) ?
                             DbRenamePsiElementProcessor.nameEqual((DeObject)o, name, provider) :
                             DasUtil.nameEqual((DasObject)o, name, provider)).first();
  }

  @Nullable
  protected Icon getIcon(@NotNull Das item) {
    return null;
  }

  @NotNull
  protected abstract String getName(@NotNull Das item);

  @Nullable
  protected abstract String getParentName(@NotNull Das item);

  public void setObject(@Nullable String objName) {
    String text = StringUtil.notNullize(objName);
    // The text is replaced only when the bare name differs, so a field that already holds a quoted
    // form of the same name keeps its text; a null name compares as "".
    if (!text.equals(getName())) {
      myEditor.setText(objName == null ? "" : myContext.getDialect().quoteIdentifier(objName, false, false));
    }
    // Runs even when the text is unchanged, so the highlight matches the current items.
    updateAdditionalHighlighting(myEditor.getEditor());
  }

  protected void updateAdditionalHighlighting(@Nullable Editor editor) {
    if (editor == null) return;
    editor.getMarkupModel().removeAllHighlighters();
    if (getObject() == null) {
      TextAttributes attributes = editor.getColorsScheme().getAttributes(CodeInsightColors.WARNINGS_ATTRIBUTES);
      // Covers the whole text, so empty text with no match gives a zero-length range.
      editor.getMarkupModel().addRangeHighlighter(0, myEditor.getText().length(), 3000, attributes,
                                                                           HighlighterTargetArea.EXACT_RANGE);
    }
  }

  private class MyCompletionProvider extends TextFieldWithAutoCompletionListProvider<Das> {
    MyCompletionProvider() {
      super(Collections.emptyList());
    }

    @Nullable
    @Override
    protected Icon getIcon(@NotNull Das item) {
      return DatabaseObjectRefEditor.this.getIcon(item);
    }

    @NotNull
    @Override
    protected String getLookupString(@NotNull Das item) {
      // Completion inserts the quoted form, which getName later unquotes back to the item's name.
      return myContext.getDialect().quoteIdentifier(getName(item), false, false);
    }

    @Nullable
    @Override
    protected String getTailText(@NotNull Das item) {
      return null;
    }

    @Nullable
    @Override
    protected String getTypeText(@NotNull Das item) {
      return DatabaseObjectRefEditor.this.getParentName(item);
    }

    @Override
    public int compare(Das item1, Das item2) {
      // Natural order puts "t2" before "t10".
      return StringUtil.naturalCompare(getName(item1), getName(item2));
    }

    @NotNull
    @Override
    public Collection<Das> getItems(final String prefix, final boolean cached, final CompletionParameters parameters) {
      PrefixMatcher matcher = createPrefixMatcher(prefix);
      JBIterable<Das> items = myItems;
      if (matcher != null) {
        // With a null matcher every item stays.
        items = items.filter(de -> matcher.prefixMatches(getName(de)));
      }
      // Sorting happens after the cap: with 150 matches, only the first 100 in iteration order are
      // sorted and shown, not the alphabetically first 100.
      List<Das> res = ContainerUtil.newArrayList(items.take(100));
      Collections.sort(res, (o1, o2) -> StringUtil.naturalCompare(getName(o1), getName(o2)));
      return res;
    }
  }
}
