package com.intellij.database.util;

import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.dialects.DatabaseDialects;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.model.DataType;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes SQL text piece by piece: keywords, symbols, names quoted the way the dialect (if any) reads them, qualified
 * references, types and literals. Statements end with {@link #newStatement()}: with split statements each is kept on its
 * own ({@link #getStatements()}), else they are joined by ";" and a line break.
 */
public class DdlBuilder {
  /**
   * May be the caller's buffer. Splitting statements and clear() truncate it.
   */
  private final StringBuilder myText;
  private final List<String> myStatements = new ArrayList<>();
  private @Nullable DatabaseDialect myDialect;
  private boolean myQualifyReferences;
  private boolean myQuoteIdentifiers;
  private boolean mySplitStatements;
  private @Nullable String myIndent;
  private boolean mySuppressQuoteIdentifiers;
  private @Nullable Casing myCasing;

  public DdlBuilder() {
    this(new StringBuilder());
  }

  /**
   * Text is appended straight into the given buffer, which stays shared with the caller.
   */
  public DdlBuilder(@NotNull StringBuilder text) {
    myText = text;
  }

  public @NotNull DdlBuilder withDialect(@Nullable DatabaseDialect dialect) {
    myDialect = dialect;
    return this;
  }

  public @Nullable DatabaseDialect getDialect() {
    return myDialect;
  }

  /**
   * Takes the dialect of the element's data source.
   */
  public @NotNull DdlBuilder configureFor(@NotNull DbElement element) {
    // Replaces any dialect set before.
    return withDialect(DatabaseDialects.forDbms(element.getDataSource().getDbms()));
  }

  /**
   * Takes the dialect, the options and the casing of the other builder.
   */
  protected void configureFrom(@NotNull DdlBuilder other) {
    myDialect = other.myDialect;
    myQualifyReferences = other.myQualifyReferences;
    myQuoteIdentifiers = other.myQuoteIdentifiers;
    mySplitStatements = other.mySplitStatements;
    mySuppressQuoteIdentifiers = other.mySuppressQuoteIdentifiers;
    myCasing = other.myCasing;
    myIndent = other.myIndent;
  }

  /**
   * Names are quoted by the casing the element's DBMS gives its kind (a name in another case is quoted).
   */
  public @NotNull DdlBuilder withCasingFor(@NotNull DbElement element) {
    // The element's dialect is taken only when none is set, so an explicit dialect stays.
    if (myDialect == null) configureFor(element);
    // The casing is kept only with a dialect; quote() applies it only for an extended dialect.
    if (myDialect != null) myCasing = myDialect.getCasing(element.getKind(), element);
    return this;
  }

  /**
   * Keywords are written as given: no SQL code style settings are kept here.
   */
  public @NotNull DdlBuilder applyCodeStyle(@Nullable Project project) {
    return this;
  }

  /**
   * Whether references are qualified by their schema (and catalog, package) even where the dialect would leave them plain.
   */
  public @NotNull DdlBuilder qualifyReferences(boolean qualify) {
    myQualifyReferences = qualify;
    return this;
  }

  public boolean isQualifyReferences() {
    return myQualifyReferences;
  }

  /**
   * Whether every name is quoted, not only those that need it.
   */
  public @NotNull DdlBuilder quoteIdentifiers(boolean quote) {
    myQuoteIdentifiers = quote;
    return this;
  }

  /**
   * While set, names are quoted only where they need it, even with quoted identifiers.
   */
  public @NotNull DdlBuilder suppressQuoteIdentifiers(boolean suppress) {
    mySuppressQuoteIdentifiers = suppress;
    return this;
  }

  public @NotNull DdlBuilder splitStatements(boolean split) {
    mySplitStatements = split;
    return this;
  }

  public @NotNull DdlBuilder keyword(@NotNull String keyword) {
    myText.append(keyword);
    return this;
  }

  /**
   * The keywords separated by spaces (empty ones left out).
   */
  public @NotNull DdlBuilder keywords(@NotNull String... keywords) {
    boolean first = true;
    for (String keyword : keywords) {
      // Null and empty entries are skipped, so keywords("CREATE", "", "TABLE") writes "CREATE
      // TABLE" with one space.
      if (keyword == null || keyword.isEmpty()) continue;
      if (!first) space();
      first = false;
      keyword(keyword);
    }
    return this;
  }

  public @NotNull DdlBuilder space() {
    myText.append(' ');
    return this;
  }

  public @NotNull DdlBuilder space(int count) {
    // A count of zero or less writes nothing.
    for (int i = 0; i < count; i++) myText.append(' ');
    return this;
  }

  public @NotNull DdlBuilder symbol(@NotNull String symbol) {
    myText.append(symbol);
    return this;
  }

  public @NotNull DdlBuilder plain(@NotNull String text) {
    myText.append(text);
    return this;
  }

  /**
   * A parameter's place ("?").
   */
  public @NotNull DdlBuilder placeholder() {
    myText.append('?');
    return this;
  }

  public @NotNull DdlBuilder literal(@NotNull String literal) {
    // The literal goes in as given; quoting and escaping are the caller's.
    myText.append(literal);
    return this;
  }

  /**
   * A name, quoted where the dialect needs it (always, with quoted identifiers).
   */
  public @NotNull DdlBuilder identifier(@NotNull String name) {
    myText.append(quote(name));
    return this;
  }

  /**
   * The name of the object (null: of no known object), quoted by the casing the dialect gives the object's kind.
   */
  public @NotNull DdlBuilder identifier(@Nullable DasObject object, @NotNull String name) {
    // Without an object or an extended dialect, the builder's own casing applies through quote().
    if (object == null || !(myDialect instanceof DatabaseDialectEx)) return identifier(name);
    // Same forcing rule as quote(): suppression beats quoted identifiers.
    boolean force = myQuoteIdentifiers && !mySuppressQuoteIdentifiers;
    myText.append(((DatabaseDialectEx)myDialect).quoteIdentifier(name, force, false, myDialect.getCasing(object.getKind(), object)));
    return this;
  }

  /**
   * The object's own name, quoted by the casing the dialect gives its kind.
   */
  public @NotNull DdlBuilder identifier(@NotNull DasObject object) {
    return identifier(object, object.getName());
  }

  public @NotNull DdlBuilder alias(@NotNull String alias) {
    return identifier(alias);
  }

  public @NotNull DdlBuilder columnRef(@NotNull String name) {
    return identifier(name);
  }

  /**
   * The object's name as its dialect writes a reference to it (qualified by what it is in); without a dialect, its
   * schema and name.
   */
  public @NotNull DdlBuilder qualifiedRef(@NotNull DasObject object) {
    if (myDialect instanceof DatabaseDialectEx) {
      // The dialect writes the reference into this builder and returns it.
      return ((DatabaseDialectEx)myDialect).qualifiedIdentifier(this, object.getName(), null, object);
    }
    // Without an extended dialect only the schema qualifies the name; no catalog or package is
    // written.
    DasObject schema = DasUtil.getSchemaObject(object.getDasParent());
    return qualifiedRef(null, object.getName(), schema, DasUtil.getName(schema), null, null, null, null);
  }

  /**
   * catalog.schema.package.identifier, each part that is given (a part needs its name). Unless references are
   * qualified, the parts the "from" object shares (its own catalog and schema) are left out.
   */
  public @NotNull DdlBuilder qualifiedRef(@Nullable DasObject from,
                                          @NotNull String identifier,
                                          @Nullable DasObject schema,
                                          @Nullable String schemaName,
                                          @Nullable DasObject catalog,
                                          @Nullable String catalogName,
                                          @Nullable DasObject pkg,
                                          @Nullable String pkgName) {
    // A schema or catalog equal to the "from" object's own is skipped. For example, from s1, s1.t
    // is written "t" but s2.t is written "s2.t".
    boolean skipCatalog = !myQualifyReferences && from != null && catalog != null && catalog.equals(DasUtil.getCatalogObject(from));
    boolean skipSchema = !myQualifyReferences && from != null && schema != null && schema.equals(DasUtil.getSchemaObject(from));
    // Parts are written catalog, schema, package, each followed by "."; null or empty names are
    // left out.
    if (catalogName != null && !catalogName.isEmpty() && !skipCatalog) identifier(catalogName).symbol(".");
    if (schemaName != null && !schemaName.isEmpty() && !skipSchema) identifier(schemaName).symbol(".");
    if (pkgName != null && !pkgName.isEmpty()) identifier(pkgName).symbol(".");
    return identifier(identifier);
  }

  public @NotNull DdlBuilder type(@Nullable DasTypedObject object) {
    return object == null ? this : type(object.getDataType());
  }

  public @NotNull DdlBuilder type(@NotNull DasArgument argument) {
    return type(argument.getDataType());
  }

  /**
   * The type as the dialect names it (its specification without a dialect).
   */
  public @NotNull DdlBuilder type(@NotNull DataType type) {
    return type(myDialect instanceof DatabaseDialectEx ? ((DatabaseDialectEx)myDialect).getTypeName(type) : type.getSpecification());
  }

  public @NotNull DdlBuilder type(@NotNull String type) {
    myText.append(type);
    return this;
  }

  /**
   * A line break, then the indent (if one is set).
   */
  public @NotNull DdlBuilder newLine() {
    myText.append('\n');
    if (myIndent != null) myText.append(myIndent);
    return this;
  }

  /**
   * The text the following lines start with (null: none).
   */
  public @NotNull DdlBuilder indent(@Nullable String indent) {
    myIndent = indent;
    return this;
  }

  /**
   * Ends the statement: kept on its own when statements are split, else followed by ";" and a line break.
   */
  public @NotNull DdlBuilder newStatement() {
    // When split, the text moves into the list and the buffer is emptied, a shared one included.
    if (mySplitStatements) {
      myStatements.add(myText.toString());
      myText.setLength(0);
    }
    else {
      // When not split, ";\n" stays in the text, so getStatements() gives the whole script as one
      // entry.
      myText.append(";\n");
    }
    return this;
  }

  /**
   * The length of the text being written.
   */
  public int length() {
    return myText.length();
  }

  /**
   * Drops all text written (the statements ended too).
   */
  public @NotNull DdlBuilder clear() {
    myText.setLength(0);
    myStatements.clear();
    return this;
  }

  /**
   * Whether nothing is written (in the statement being written, and no statement ended before).
   */
  public boolean isEmpty() {
    return myText.length() == 0 && myStatements.isEmpty();
  }

  /**
   * The text written (of the statement being written, when statements are split).
   */
  public @NotNull String getStatement() {
    return myText.toString();
  }

  /**
   * The statements ended so far, then the one being written (if any).
   */
  public @NotNull List<String> getStatements() {
    List<String> result = new ArrayList<>(myStatements);
    // An empty current statement is not added, so a trailing newStatement() leaves no empty entry.
    if (myText.length() > 0) result.add(myText.toString());
    return result;
  }

  @Override
  public String toString() {
    // Split statements "a" and "b" give "a;\nb", with no terminator at the end. Unsplit text
    // already carries its own ";\n".
    return String.join(";\n", getStatements());
  }

  private @NotNull String quote(@NotNull String name) {
    boolean force = myQuoteIdentifiers && !mySuppressQuoteIdentifiers;
    // The builder's casing is used only with an extended dialect; a plain dialect quotes without
    // it.
    if (myDialect instanceof DatabaseDialectEx && myCasing != null) return ((DatabaseDialectEx)myDialect).quoteIdentifier(name, force, false, myCasing);
    if (myDialect != null) return myDialect.quoteIdentifier(name, force, false);
    // Without a dialect, forced names are double-quoted with inner quotes doubled: a"b becomes
    // "a""b". Otherwise the name goes in as is.
    return force ? '"' + name.replace("\"", "\"\"") + '"' : name;
  }
}
