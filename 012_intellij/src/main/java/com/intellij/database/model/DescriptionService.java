package com.intellij.database.model;

import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLikeColumn;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.basic.BasicSequence;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.basic.BasicTypedElement;
import com.intellij.database.model.basic.BasicView;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a model element in one line, the way it is declared: "table", "int not null default 0",
 * "primary key (id)", "unique index (a, b desc)", "function (in x int)" and so on. A DBMS's service adds what
 * its own kinds carry.
 */
public class DescriptionService {
  /**
   * What the description is for.
   */
  public static class Context {
    private final boolean myWithSurrogates;

    public Context(boolean withSurrogates) {
      myWithSurrogates = withSurrogates;
    }

    /**
     * Whether names the database made up (surrogate names) are shown too.
     */
    public boolean getWithSurrogates() {
      return myWithSurrogates;
    }
  }

  /**
   * The first matching type wins, so a more specific kind must be tested before any kind it also
   * belongs to. Anything unmatched falls back to its kind's code.
   */
  public @NotNull String content(@NotNull BasicElement e, @NotNull Context context) {
    if (e instanceof BasicTable) return describeTable((BasicTable)e);
    if (e instanceof BasicView) return describeView((BasicView)e);
    if (e instanceof BasicTableColumn) return describeTableColumn((BasicTableColumn)e);
    if (e instanceof BasicTableOrViewColumn) return describeTableOrViewColumn((BasicTableOrViewColumn)e);
    if (e instanceof BasicKey) return describeKey((BasicKey)e, context.getWithSurrogates());
    if (e instanceof BasicForeignKey) return describeForeignKey((BasicForeignKey)e);
    if (e instanceof BasicIndex) return describeIndex((BasicIndex)e);
    if (e instanceof BasicCheck) return describeCheck((BasicCheck)e);
    if (e instanceof BasicTrigger) return describeTrigger((BasicTrigger)e);
    if (e instanceof BasicRoutine) return describeRoutine((BasicRoutine)e);
    if (e instanceof BasicTypedElement) return describeTyped((BasicTypedElement)e);
    return describeBasicElement(e);
  }

  /**
   * What any element is: its kind.
   */
  public @NotNull String describeBasicElement(@NotNull BasicElement e) {
    return e.getKind().code();
  }

  /**
   * Adds the object's description, in grey, to its node in the database view (after its name).
   */
  public void updatePresentation(@NotNull Project project, @NotNull DasObject o, @NotNull PresentationData presentation) {
    // The leading space separates the text from the name. Context(false) leaves surrogate names
    // out here.
    if (o instanceof BasicElement) presentation.addText(" " + content((BasicElement)o, new Context(false)), SimpleTextAttributes.GRAY_ATTRIBUTES);
  }

  /**
   * Extra words after the content; none by default.
   */
  public @NotNull String options(@NotNull BasicElement e, @NotNull Context context) {
    return "";
  }

  public @NotNull String describeTable(@NotNull BasicTable table) {
    return table.isTemporary() ? "temporary table" : "table";
  }

  public @NotNull String describeView(@NotNull BasicView view) {
    return "view";
  }

  /**
   * The data type, then "not null" and the default where the column has them.
   */
  public @NotNull String describeColumn(@NotNull BasicLikeColumn column) {
    // Example: a column of type int, not null, with default 0 gives "int not null default 0".
    StringBuilder b = new StringBuilder(column.getDataType().getSpecification());
    if (column.isNotNull()) b.append(" not null");
    String def = column.getDefaultExpression();
    if (def != null) b.append(" default ").append(def);
    return b.toString();
  }

  public @NotNull String describeTableOrViewColumn(@NotNull BasicTableOrViewColumn column) {
    return describeColumn(column);
  }

  /**
   * As a column, with the identity when the database fills the column itself.
   */
  public @NotNull String describeTableColumn(@NotNull BasicTableColumn column) {
    String res = describeColumn(column);
    SequenceIdentity identity = column.getSequenceIdentity();
    // A column without a sequence identity is described exactly as any column.
    return identity == null ? res : res + " identity(" + identity.getSpecification() + ")";
  }

  /**
   * "sequence", then its start, step and bounds where they are known.
   */
  public @NotNull String describeSequence(@NotNull BasicSequence sequence) {
    SequenceIdentity identity = sequence.getSequenceIdentity();
    return identity == null ? "sequence" : "sequence " + identity.getSpecification();
  }

  public @NotNull String describeKey(@NotNull BasicKey key, boolean withSurrogates) {
    // Example: a primary key over id with index pk_id gives "primary key (id) using index pk_id".
    String res = (key.isPrimary() ? "primary key" : "unique") + " (" + String.join(", ", key.getColNames()) + ")";
    // The index name is hidden only when surrogates are off and the key is a named element whose
    // name the database made up.
    if (withSurrogates || !(key instanceof BasicNamedElement) || !((BasicNamedElement)key).isNameSurrogate()) {
      String index = key.getUnderlyingIndexName();
      if (index != null) res += " using index " + index;
    }
    return res;
  }

  public @NotNull String describeForeignKey(@NotNull BasicForeignKey fk) {
    StringBuilder b = new StringBuilder("(").append(String.join(", ", fk.getColNames())).append(") references ");
    // Example: columns a, b referring to s.t(x, y) give "(a, b) references s.t (x, y)". Without a
    // schema "s." is dropped; without referenced columns the last parentheses are dropped.
    if (fk.getRefSchemaName() != null) b.append(fk.getRefSchemaName()).append('.');
    // An unknown referenced table shows as "???".
    b.append(fk.getRefTableName() == null ? "???" : fk.getRefTableName());
    if (!fk.getRefColNames().isEmpty()) b.append(" (").append(String.join(", ", fk.getRefColNames())).append(')');
    return b.toString();
  }

  public @NotNull String describeIndex(@NotNull BasicIndex index) {
    return (index.isUnique() ? "unique " : "") + "index (" + describeIndexingItems(index) + ")";
  }

  /**
   * The indexed columns, each followed by "desc" when it is sorted descending.
   */
  public @NotNull String describeIndexingItems(@NotNull BasicIndex index) {
    List<String> items = new ArrayList<>();
    for (String column : index.getColNames()) items.add(presentIndexColumn(column, index.getReverseColNames()));
    // An index with no columns prints "???" inside the parentheses, as in "index (???)".
    return items.isEmpty() ? "???" : String.join(", ", items);
  }

  public @NotNull String presentIndexColumn(@NotNull String column, @NotNull Set<String> descendants) {
    // The column is matched by name against the set of descending columns.
    return descendants.contains(column) ? column + " desc" : column;
  }

  public @NotNull String describeCheck(@NotNull BasicCheck check) {
    String predicate = check.getPredicate();
    // A check without a predicate gives "check (???)".
    return "check (" + (predicate == null ? "???" : predicate) + ")";
  }

  /**
   * When the trigger fires and on what, such as "before row insert, update".
   */
  public @NotNull String describeTrigger(@NotNull BasicTrigger trigger) {
    StringBuilder b = new StringBuilder();
    TrigTurn turn = trigger.getTurn();
    // Locale.ENGLISH keeps lower-casing the same under any default locale; underscores turn into
    // spaces.
    if (turn != null) b.append(turn.name().toLowerCase(Locale.ENGLISH).replace('_', ' '));
    List<String> events = new ArrayList<>();
    for (TrigEvent event : trigger.getEvents()) events.add(event.name().toLowerCase(Locale.ENGLISH));
    if (!events.isEmpty()) {
      if (b.length() > 0) b.append(' ');
      b.append(String.join(", ", events));
    }
    // With neither a turn nor events, the text falls back to "trigger".
    return b.length() == 0 ? "trigger" : b.toString();
  }

  /**
   * The kind of routine and its arguments with their directions and types.
   */
  public @NotNull String describeRoutine(@NotNull BasicRoutine routine) {
    DasRoutine.Kind kind = routine.getRoutineKind();
    // NONE prints as "routine"; other kinds print their lower-cased names.
    String res = kind == DasRoutine.Kind.NONE ? "routine" : kind.name().toLowerCase(Locale.ENGLISH);
    List<String> args = new ArrayList<>();
    String returns = null;
    for (BasicElement e : routine.getArguments()) {
      // Every argument must be a DasArgument, or this cast throws.
      DasArgument arg = (DasArgument)e;
      if (arg.getArgumentDirection().isReturnOrResult()) {
        // Return or result arguments are not listed. If there are several, the last one's type is
        // printed.
        returns = arg.getDataType().getSpecification();
        continue;
      }
      String name = arg.getName();
      // An unnamed argument drops its name, as in "in int"; trim cuts stray edge spaces.
      args.add((arg.getArgumentDirection().name().toLowerCase(Locale.ENGLISH) + " " + (name.isEmpty() ? "" : name + " ") +
                arg.getDataType().getSpecification()).trim());
    }
    res += " (" + String.join(", ", args) + ")";
    // Example: a function with argument in x int that returns int gives "function (in x int)
    // returns int".
    return returns == null ? res : res + " returns " + returns;
  }

  public @NotNull String describeTyped(@NotNull BasicTypedElement e) {
    return e.getDataType().getSpecification();
  }
}
