/*
 * Builds the data source settings panel that picks which databases and schemas get introspected
 * and which objects are filtered, keeping a checkbox tree and a schema pattern text field in step.
 * Typing in the field runs parse to get an IntrospectionScope and pushes it into the tree.
 * Checking tree nodes rebuilds the scope from the tree state and writes it back to the field
 * through serialize. The flags myScopeFromField, myUpdatingField, myUpdatingTree and myTreeDirty
 * are shared by both directions: the first picks which side getScope reports, the two updating
 * flags stop an update from echoing back, and the last defers rebuilding the tree scope. reset
 * loads a copied model and the stored scope, and saveSettings writes the scope, the fake current
 * schema and the object filter back to a LocalDataSource.
 */
package com.intellij.database.dataSource;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.database.dataSource.srcStorage.DbSrcModelStorage;
import com.intellij.database.introspection.IntrospectionScope;
import com.intellij.database.introspection.IntrospectionScopes;
import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.psi.DbPresentation;
import com.intellij.find.impl.RegExHelpPopup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.ui.OnePixelDivider;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CheckboxTreeAdapter;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ExpandableEditorSupport;
import com.intellij.ui.HyperlinkAdapter;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.fields.ExpandableTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the panel rather than extending it; getComponent exposes the root built by setupUI.
 */
public class DataSourceSchemasPanel {
  /**
   * Notification key passed with every introspection error report, whether or not a message is
   * present.
   */
  private static final String INTROSPECTION_ERROR = "INTROSPECTION_ERROR";

  private final DataSourceConfigurable    myDialog;
  private JPanel                          myRoot;
  private JPanel                          mySchemasPanel;

  private final MyScopeEditor                                               myScopeEditor;
  private       ExpandableTextField                                         myObjectFilter;
  private       TextFieldWithAutoCompletion<Pair<String, ObjectKind>>       mySchemaPattern;
  /**
   * Last tree state read by updateTreeScope; an unchanged state lets it return early without
   * rebuilding the scope.
   */
  private       MultiMap<String, String>                                    myEditorState       = MultiMap.empty();
  /**
   * Scope last parsed from or written to the pattern field; getScope returns it while
   * myScopeFromField is true.
   */
  private       IntrospectionScope                                          mySchemaPatternScope = IntrospectionScope.EMPTY_SCOPE;
  /**
   * True while setFieldScope runs, so the document listener ignores the text it writes and nested
   * field updates return at once.
   */
  private       boolean                                                     myUpdatingField     = false;
  /**
   * True while setTreeScope pushes a scope into the tree, so the checkbox changes it causes do not
   * set myScopeFromField to false.
   */
  private       boolean                                                     myUpdatingTree      = false;
  /**
   * Set before any checkbox change; the tree scope is only rebuilt while this is set, in
   * onStateChanged or getScope.
   */
  private       boolean                                                     myTreeDirty         = false;
  /**
   * Picks the side that counts: true after typing in the field or after reset, false after a user
   * edit in the tree.
   */
  private       boolean                                                     myScopeFromField    = true;

  /**
   * HTML shown in a balloon by the help action when the context component is inside the schema
   * pattern field.
   */
  private static final String SCHEMA_PATTERN_HINT = "Syntax is <strong>db1:sc1,sc2|db2:sc3</strong><br>\n" +
                                                    "<table cellpadding=0> \n" +
                                                    "<tr><td><strong>@</strong></td><td>&mdash; current database/schema</td></tr>\n" +
                                                    "<tr><td><strong>*</strong></td><td>&mdash; every database/schema</td></tr>\n" +
                                                    "</table>\n" +
                                                    "If only schemas supported, list them after <strong>*</strong><br>\n" +
                                                    "Examples:<table cellpadding=0>\n" +
                                                    "<tr><td><strong>*:*</strong></td><td>&mdash; everything</td></tr>\n" +
                                                    "<tr><td><strong>@:*</strong></td><td>&mdash; everything from current database</td></tr>\n" +
                                                    "<tr><td><strong>@:@</strong></td><td>&mdash; current schema</td></tr>\n" +
                                                    "</table>" +
                                                    "<strong>*:dbo|@:@|db1:s1,s2,s3</strong> &mdash; schema <strong>dbo</strong> from all databases,<br> current schema and three schemas from <strong>db1</strong> database\n";

  /**
   * Built once when the class loads; the type list is the sorted key set of
   * DataSourceUiUtil.FILTER_BY_NAME, and the #regex link is handled in showHint.
   */
  private static final String OBJECT_FILTER_HINT = "A &lt;pattern&gt; or a list of &lt;type&gt;:[-]&lt;pattern&gt; separated by ||. Where:<ol>" +
                                                   "  <li>&lt;type&gt; is a <b>" +
                                                   StringUtil.join(ContainerUtil.sorted(DataSourceUiUtil.FILTER_BY_NAME.keySet()), "</b>, <b>") +
                                                   "</b>,</li>" +
                                                   "  <li>&lt;pattern&gt is a <a href=\"#regex\">regular expression</a>; prepend with - (minus) for exclusion.</li>" +
                                                   "</ol>" +
                                                   "Examples: <b>table:CUR_.*</b> or <b>table:-OLD_.*||routine:DO.*||view:V_.*</b>";


  /**
   * Parallel lists for escape and unescape: index 0 holds the backslash and the three separators,
   * index 1 their backslash-prefixed forms, so a schema named a,b is written as a\,b.
   */
  private static final List<List<String>> ESCAPES = Arrays.asList(
    Arrays.asList("\\", ":", ",", "|"), Arrays.asList("\\\\", "\\:", "\\,", "\\|")
  );

  public DataSourceSchemasPanel(DataSourceConfigurable dialog) {
    myDialog = dialog;
    // Creates both text fields through createUIComponents and lays out mySchemasPanel, which the
    // following lines fill with the scope tree.
    setupUI();
    myScopeEditor = new MyScopeEditor(dialog);

    mySchemasPanel.setBorder(JBUI.Borders.customLine(OnePixelDivider.BACKGROUND, 0, 0, 1, 0));
    mySchemasPanel.setLayout(new BorderLayout());
    mySchemasPanel.add(myScopeEditor.getComponent(), BorderLayout.CENTER);
    // Introspection is deferred until the tree is shown; each showNotify delegates to
    // introspectIfEmpty on the scope editor.
    new UiNotifyConnector(myScopeEditor.getComponent(), new Activatable() {
      @Override
      public void showNotify() {
        introspectIfNeeded();
      }

      @Override
      public void hideNotify() {
      }
    });
  }

  private void introspectIfNeeded() {
    myScopeEditor.introspectIfEmpty();
  }

  public JComponent getComponent() {
    return myRoot;
  }

  private void createUIComponents() {
    // The expanded editor shows one object filter entry per line: the text is split on || with
    // each entry trimmed, and joined back with ||.
    myObjectFilter = new ExpandableTextField(
      text -> JBIterable.of(text.split("\\|\\|")).transform(StringUtil.TRIMMER).toList(),
      list -> StringUtil.join(JBIterable.from(list).transform(StringUtil.TRIMMER), "||")
    );
    mySchemaPattern = new TextFieldWithAutoCompletion<>(myDialog.getProject(), new MyCompletion(), false, "");
    mySchemaPattern.setFont(myObjectFilter.getFont());
    // The schema pattern expands the same way, one database segment per line, split and rejoined
    // on a single |.
    new ExpandableEditorSupport(
      mySchemaPattern,
      text -> JBIterable.of(text.split("\\|")).transform(StringUtil.TRIMMER).toList(),
      list -> StringUtil.join(JBIterable.from(list).transform(StringUtil.TRIMMER), "|")
    );

    // Help reuses whatever keys the active keymap binds to QuickJavaDoc; with none bound, the
    // tooltip is empty and the action gets an empty shortcut set.
    Shortcut[] shortcuts = KeymapUtil.getActiveKeymapShortcuts("QuickJavaDoc").getShortcuts();
    String tooltipText = shortcuts.length == 0 ? "" : KeymapUtil.getShortcutText(shortcuts[0]) + " for help";
    mySchemaPattern.addSettingsProvider(e -> e.getContentComponent().setToolTipText(tooltipText));
    myObjectFilter.setToolTipText(tooltipText);
    AnAction action = new AnAction("Help") {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        Component c = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);
        // Shows the hint for whichever field contains the context component of the event.
        if (UIUtil.isAncestor(mySchemaPattern, c))
          showHint(mySchemaPattern, SCHEMA_PATTERN_HINT);
        if (UIUtil.isAncestor(myObjectFilter, c)) {
          showHint(myObjectFilter, OBJECT_FILTER_HINT);
        }
      }
    };
    action.registerCustomShortcutSet(new CustomShortcutSet(shortcuts), mySchemaPattern);
    action.registerCustomShortcutSet(new CustomShortcutSet(shortcuts), myObjectFilter);
    // Edits made while neither flag is set make the field the deciding side; any change not made
    // by setFieldScope is parsed and applied with updateText false, so the typed text is kept as
    // is.
    mySchemaPattern.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent e) {
        if (!myUpdatingTree && !myUpdatingField) myScopeFromField = true;
        if (!myUpdatingField)
          myScopeEditor.setFieldScope(parse(e.getDocument().getText()), false);
      }
    });
  }

  public void saveSettings(@NotNull LocalDataSource dataSource) {
    dataSource.setIntrospectionScope(myScopeEditor.getScope());
    dataSource.setFakeCurrentSchema(myScopeEditor.getFakeCurrentSchema());
    // An empty object filter is saved as null.
    dataSource.setObjectPattern(StringUtil.nullize(myObjectFilter.getText()));
  }

  public void reset(@NotNull LocalDataSource dataSource) {
    // The tree gets a copy of the stored model made by tryCopy, or null when that model is not a
    // BasicModel; resetFieldScope then makes the field the deciding side and pushes the saved
    // scope to both field and tree.
    myScopeEditor.setInitialModel(myDialog.getDataSource(),
                                  tryCopy(ObjectUtils.tryCast(myDialog.getDataSource().getModel(), BasicModel.class)));
    myScopeEditor.resetFieldScope(dataSource.getIntrospectionScope());
    myScopeEditor.setFakeCurrentSchema(dataSource.getFakeCurrentSchema());
    myObjectFilter.setText(StringUtil.notNullize(dataSource.getObjectPattern()));
  }

  /**
   * Shows the HTML in an information balloon above the component's top-left corner; the #regex
   * link opens the regular expression help popup anchored to the same component.
   */
  private static void showHint(final JComponent component, String html) {
    JComponent label = HintUtil.createInformationLabel(html, new HyperlinkAdapter() {
      @Override
      protected void hyperlinkActivated(HyperlinkEvent e) {
        if ("#regex".equals(e.getDescription())) {
          RegExHelpPopup.createRegExLinkRunnable(component).run();
        }
      }
    }, null, null);
    JBPopupFactory.getInstance().createBalloonBuilder(label).setFillColor(HintUtil.getInformationColor()).createBalloon()
      .show(RelativePoint.getNorthWestOf(component), Balloon.Position.above);
  }

  /**
   * Builds a fresh model of the same DBMS and copies into it the root's properties and,
   * recursively, only the DATABASE and SCHEMA families of each element, so objects of other kinds
   * are not carried over; a null model gives null.
   */
  @Nullable
  private static BasicModel tryCopy(@Nullable BasicModel basicModel) {
    if (basicModel == null) return null;
    BasicModModel modModel = DbSrcModelStorage.createFactory(null, (String)null).createModel(basicModel.getDbms());
    modModel.modify(BasicModRoot.class, new ModelModifier<BasicModRoot>() {
      @Override
      public void perform(BasicModRoot element) {
        copy(element, basicModel.getRoot());
      }

      void copy(BasicModElement to, BasicElement from) {
        BasicMetaUtils.copyProperties(from, to, false);
        copy((ModFamily<?>)to.familyOf(ObjectKind.DATABASE), from.familyOf(ObjectKind.DATABASE));
        copy((ModFamily<?>)to.familyOf(ObjectKind.SCHEMA), from.familyOf(ObjectKind.SCHEMA));
      }

      void copy(@Nullable ModFamily<?> to, @Nullable Family<?> from) {
        // A null family on either side stops copying for that kind at this element.
        if (to == null || from == null) return;
        for (BasicElement element : from) {
          copy(to.createNewOne(), element);
        }
      }
    });
    return modModel;
  }

  /**
   * Puts a backslash before each backslash, colon, comma and pipe, so db:1 becomes db\:1; unescape
   * reverses this.
   */
  private static String escape(String s) {
    return StringUtil.replace(s, ESCAPES.get(0), ESCAPES.get(1));
  }

  private static String unescape(String s) {
    return StringUtil.replace(s, ESCAPES.get(1), ESCAPES.get(0));
  }

  /**
   * Reads text of the form db1:sc1,sc2|db2:sc3, walking segments from right to left with the
   * escape-aware lastIndexOf so escaped separators stay inside names.
   */
  public static IntrospectionScope parse(String s) {
    // db1:sc1,sc2|db2:sc3
    List<String> dbs = ContainerUtil.newArrayList();
    List<Set<String>> schs = ContainerUtil.newArrayList();
    // Each pass handles the segment ending at dbPos, and the next dbPos is the pipe that starts
    // it. For db1:sc1,sc2|db2:sc3 the first pass takes db2:sc3 (start 12, colon at 15) and the
    // second db1:sc1,sc2; the loop stops when no earlier pipe exists.
    for (int dbPos = s.length(); dbPos > 0; dbPos = lastIndexOf(s, '|', dbPos - 1)) {
      int curDbPos = lastIndexOf(s, '|', dbPos - 1) + 1;
      int dbEnd = lastIndexOf(s, ':', dbPos - 1, curDbPos);
      int dbEnd2 = dbEnd == -1 ? -1 : lastIndexOf(s, ':', dbEnd - 1, curDbPos);
      // A segment with no colon, or with two or more unescaped colons, is dropped entirely.
      if (dbEnd == -1 || dbEnd2 != -1) continue;
      dbs.add(unescape(s.substring(curDbPos, dbEnd)));
      Set<String> ss = ContainerUtil.newLinkedHashSet();
      schs.add(ss);
      int curSchPos;
      // Schemas are split on commas between the colon and dbPos, also right to left; when no comma
      // is left, curSchPos is -1, the slice starts just after the colon and the loop ends. For
      // db1:sc1,sc2 this adds sc2 then sc1; empty names, as in db: or a,,b, are skipped.
      for (int schPos = dbPos; schPos > 0; schPos = curSchPos) {
        curSchPos = lastIndexOf(s, ',', schPos - 1, dbEnd);
        String sch = unescape(s.substring(Math.max(dbEnd, curSchPos) + 1, schPos));
        if (!sch.isEmpty()) {
          ss.add(sch);
        }
      }
    }
    MultiMap<String, String> state = MultiMap.create();
    // Segments were gathered right to left, so walking the lists backwards restores left-to-right
    // database order.
    for (int i = dbs.size() - 1; i >= 0; i--) {
      state.putValues(dbs.get(i), schs.get(i));
    }
    return IntrospectionScopes.scopeOf(state);
  }

  /**
   * Writes the form parse reads: databases joined by |, each followed by a colon and its escaped
   * schemas joined by commas; a database with no schemas ends in a bare colon, e.g.
   * db1:sc1,sc2|db2:.
   */
  public static String serialize(IntrospectionScope scope) {
    StringBuilder res = new StringBuilder();
    for (String db : scope.databases()) {
      if (res.length() != 0) res.append('|');
      res.append(escape(db)).append(':');
      // l marks the spot right after the colon, so a comma is added only between schemas.
      int l = res.length();
      for (String sch : scope.schemas(db)) {
        if (res.length() != l) res.append(',');
        res.append(escape(sch));
      }
    }
    return res.toString();
  }

  private static int lastIndexOf(String s, char c, int from) {
    // Searches all the way down to index 0.
    return lastIndexOf(s, c, from, 0);
  }
  // searches backwards, skipping occurrences preceded by an odd number of backslashes
  private static int lastIndexOf(String s, char c, int from, int to) {
    // Both from and to are inclusive, and backslashes are only counted down to to. With a, two
    // backslashes and a pipe, the pipe is found; with a, one backslash and a pipe, it is skipped
    // and the search carries on below the backslash.
    while (from >= to) {
      char cur = s.charAt(from--);
      if (cur != c) continue;
      int pos = from + 1;
      int slashes = 0;
      while (from >= to && (cur = s.charAt(from)) == '\\') {
        slashes++;
        from--;
      }
      // An even count, zero included, means the backslashes escape each other, so this is a real
      // separator; pos was saved before the backslashes were consumed.
      if (slashes % 2 == 0) return pos;
    }
    return -1;
  }

  /**
   * createUIComponents must run first because the fields it creates are added below. The root grid
   * puts the scope tree panel in row 0 across both columns and the fields panel under it, with the
   * pattern on row 0 and the filter on row 1 of the inner grid.
   */
  private void setupUI() {
    createUIComponents();
    JPanel rootPanel = new JPanel();
    myRoot = rootPanel;
    rootPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JPanel schemasPanel = new JPanel();
    mySchemasPanel = schemasPanel;
    schemasPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    rootPanel.add(schemasPanel, new GridConstraints(0, 0, 1, 2, 0, 3, 3, 3, null, null, null));
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    rootPanel.add(fieldsPanel, new GridConstraints(1, 0, 2, 2, 0, 1, 3, 0, null, null, null));
    fieldsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12), null, 0, 0,
                                                           null, null));
    fieldsPanel.add(myObjectFilter, new GridConstraints(1, 1, 1, 1, 0, 1, 3, 0, null, null, null));
    JBLabel objectFilterLabel = new JBLabel();
    objectFilterLabel.setText("Object filter:");
    objectFilterLabel.setDisplayedMnemonic('F');
    // Index 7 is the first letter of the second word, the f of filter; the pattern label below
    // uses the same index for the p of pattern.
    objectFilterLabel.setDisplayedMnemonicIndex(7);
    fieldsPanel.add(objectFilterLabel, new GridConstraints(1, 0, 1, 1, 0, 1, 0, 0, null, null, null));
    fieldsPanel.add(mySchemaPattern, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
    JBLabel schemaPatternLabel = new JBLabel();
    schemaPatternLabel.setText("Schema pattern:");
    schemaPatternLabel.setDisplayedMnemonic('P');
    schemaPatternLabel.setDisplayedMnemonicIndex(7);
    fieldsPanel.add(schemaPatternLabel, new GridConstraints(0, 0, 1, 1, 0, 1, 0, 0, null, null, null));
  }

  /**
   * Returns the same root component as getComponent.
   */
  public JComponent $$$getRootComponent$$$() {
    return myRoot;
  }

  /**
   * Completes database or schema names in the pattern field from the nodes currently in the scope
   * tree, plus * and @.
   */
  private class MyCompletion extends TextFieldWithAutoCompletionListProvider<Pair<String, ObjectKind>> {

    protected MyCompletion() {
      super(null);
    }

    @Nullable
    public String getPrefix(@NotNull String text, int offset) {
      // The prefix is the text after the last unescaped |, : or , before the caret, or everything
      // before the caret when there is none; with db1:sc the prefix is sc.
      int last = Math.max(lastIndexOf(text, '|', offset - 1), Math.max(lastIndexOf(text, ':', offset - 1), lastIndexOf(text, ',', offset - 1)));
      return text.substring(Math.max(0, last + 1), offset);
    }

    @Nullable
    @Override
    protected String getTailText(@NotNull Pair<String, ObjectKind> item) {
      // The * item gets a tail of All plus the pluralized kind code, @ gets Current plus the code,
      // and real names get none.
      return "*".equals(item.first) ? "  All " + StringUtil.pluralize(item.second.code()) :
             "@".equals(item.first) ? "  Current " + item.second.code() :
             null;
    }

    @Nullable
    @Override
    protected Icon getIcon(@NotNull Pair<String, ObjectKind> item) {
      return DbPresentation.getIcon(item.second);
    }

    @NotNull
    @Override
    protected String getLookupString(@NotNull Pair<String, ObjectKind> item) {
      return item.first;
    }

    @NotNull
    @Override
    public Collection<Pair<String, ObjectKind>> getItems(String prefix, boolean cached, CompletionParameters parameters) {
      int offset = parameters.getOffset();
      String text = parameters.getEditor().getDocument().getText();
      int dbPos = lastIndexOf(text, '|', offset - 1);
      int scPos = Math.max(lastIndexOf(text, ':', offset - 1), lastIndexOf(text, ',', offset - 1));
      // The caret is at a database position when no unescaped : or , follows the last | before it,
      // as at the end of db1:s1|d.
      boolean isDb = scPos == -1 || scPos < dbPos;
      DataSourceScopeEditorTree.MyNode root = myScopeEditor.getRoot();
      if (isDb) {
        // When the tree root's children are schemas, no database names are offered, only * and @.
        JBIterable<String> dbs = myScopeEditor.isSchemaRoot() ?
                                 JBIterable.<String>empty() :
                                 JBIterable.from(root.getChildNodes()).
                                   transform((DataSourceScopeEditorTree.MyNode n) -> DataSourceScopeEditor.getNodeName(n)).
                                   filter(Conditions.notNull());
        return JBIterable.<String>of("*", "@").append(dbs).
          transform(o -> Pair.create(o, ObjectKind.DATABASE)).toSet();
      }
      // database name of the current segment: between the last '|' and its ':'
      int dbEnd = lastIndexOf(text, ':', scPos, dbPos + 1);
      String dbName = text.substring(dbPos + 1, dbEnd == -1 ? scPos : dbEnd);
      JBIterable<String> schs;
      if (myScopeEditor.isSchemaRoot()) {
        schs = JBIterable.from(root.getChildNodes()).
          transform((DataSourceScopeEditorTree.MyNode n) -> DataSourceScopeEditor.getNodeName(n));
      }
      else {
        // For * or @, or a name with no matching node, the schemas of every database are offered;
        // toSet then merges equal names coming from several databases.
        DataSourceScopeEditorTree.MyNode db = "*".equals(dbName) || "@".equals(dbName) ? null :
                                              JBIterable.from(root.getChildNodes()).
                                                find(n -> dbName.equals(DataSourceScopeEditor.getNodeName(n)));
        schs = (db == null ? JBIterable.from(root.getChildNodes()).flatten(n -> n.getChildNodes()) : JBIterable.from(db.getChildNodes())).
          transform((DataSourceScopeEditorTree.MyNode n) -> DataSourceScopeEditor.getNodeName(n));
      }
      return JBIterable.<String>of("*", "@").append(schs.filter(Conditions.notNull())).
        transform(o -> Pair.create(o, ObjectKind.SCHEMA)).toSet();
    }

    @NotNull
    @Override
    public LookupElementBuilder createLookupBuilder(@NotNull Pair<String, ObjectKind> item) {
      // The item inserts its escaped form while matching and display use the raw name, so a schema
      // named a,b is shown as a,b but inserted as a\,b.
      String text = getLookupString(item);
      return LookupElementBuilder.create(item, escape(text))
        .withLookupString(text)
        .withPresentableText(text)
        .withIcon(getIcon(item))
        .withTailText(getTailText(item), true);
    }
  }

  /**
   * Ties the base scope editor's tree to the panel's shared flags; each checkbox change reaches
   * beforeStateChanged before it applies.
   */
  private class MyScopeEditor extends DataSourceScopeEditor {
    MyScopeEditor(DataSourceConfigurable dialog) {
      super(dialog.getProject());
      ((DataSourceScopeEditorTree)getTree()).addCheckboxTreeListener(new CheckboxTreeAdapter() {
        @Override
        public void beforeNodeStateChanged(@NotNull CheckedTreeNode node) {
          beforeStateChanged();
        }
      });
    }

    @Override
    protected void handleIntrospectionError(@Nullable String msg) {
      // Without a message, the notification is sent with a null argument in place of the error
      // title and text.
      if (msg == null) {
        myDialog.getController().showErrorNotification(myDialog, INTROSPECTION_ERROR, null);
      }
      else {
        myDialog.getController().showErrorNotification(myDialog, INTROSPECTION_ERROR, "Error", msg);
      }
    }

    @Nullable
    @Override
    protected LocalDataSource getDataSource(boolean withCredentials) {
      // Only the credentialed variant gets the editor's model, and only when it is set and differs
      // from the dialog's stored model, so the connection data source carries the tree's model
      // rather than the stored one.
      if (!withCredentials) return myDialog.getTempDataSource();
      LocalDataSource dataSource = myDialog.getTempDataSourceForConnection();
      if (myModel != myDialog.getDataSource().getModel() && myModel != null) {
        dataSource.setModel(myModel);
      }
      return dataSource;
    }

    @Override
    protected void onStateChanged() {
      // Rebuilds the scope only when a checkbox change has marked the tree dirty.
      if (myTreeDirty) updateTreeScope();
    }

    @NotNull
    @Override
    protected JComponent createNorthPanel() {
      // Tree actions sit on the left with the tree as their target, and the tree's search field on
      // the right.
      JComponent northPanel = new JPanel(new BorderLayout());
      ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("DbSourceSchemas", createTreeActions(), true);
      toolbar.setTargetComponent(getTree());
      northPanel.add(toolbar.getComponent(), BorderLayout.WEST);

      northPanel.add(getFilteringTree().installSearchField(), BorderLayout.EAST);
      return northPanel;
    }

    @Override
    protected void beforeStateChanged() {
      // Only user edits make the tree the deciding side; changes made while pushing a scope from
      // the field leave the flag as it is.
      if (!myUpdatingTree && !myUpdatingField) {
        myScopeFromField = false;
      }
      myTreeDirty = true;
    }

    @Override
    protected void onSetScopeReady() {
      // Rebuilds once the base editor has applied a scope, so mySelectedScope matches what the
      // tree shows.
      updateTreeScope();
    }

    public IntrospectionScope getScope() {
      // The field's parsed scope wins while the field decides; otherwise a pending tree change is
      // folded in first.
      if (myScopeFromField) return mySchemaPatternScope;
      if (myTreeDirty) updateTreeScope();
      return mySelectedScope;
    }

    /**
     * Reads the checked state and returns early when it equals the cached state or yields the same
     * scope. Pattern text is written only when the tree decides, which keeps field-to-tree updates
     * from bouncing back.
     */
    private void updateTreeScope() {
      myTreeDirty = false;
      MultiMap<String, String> state = getEditorState();
      if (state.equals(myEditorState)) return;
      IntrospectionScope scope = IntrospectionScopes.scopeOf(myEditorState = state);
      if (scope.equals(mySelectedScope)) return;
      mySelectedScope = scope;
      if (!myScopeFromField) {
        setFieldScope(scope, true);
      }
    }

    private void resetFieldScope(IntrospectionScope scope) {
      myScopeFromField = true;
      setFieldScope(scope, true);
    }

    private void setFieldScope(IntrospectionScope scope, boolean updateText) {
      // Nested calls, such as from the document listener reacting to setText below, return at
      // once.
      if (myUpdatingField) return;
      myUpdatingField = true;
      try {
        mySchemaPatternScope = scope;
        if (updateText) mySchemaPattern.setText(serialize(scope));
        // The tree is updated only when the field decides; calls driven by the tree only write the
        // text.
        if (myScopeFromField) setTreeScope(scope);
      }
      finally {
        myUpdatingField = false;
      }
    }

    private void setTreeScope(IntrospectionScope scope) {
      // setFieldScope is the only caller, so myUpdatingField is already set here and setScopes
      // receives the scope as its second argument as well.
      if (myUpdatingTree) return;
      myUpdatingTree = true;
      try {
        setScopes(scope, myUpdatingField ? scope : null);
      }
      finally {
        myUpdatingTree = false;
      }
    }
  }
}
