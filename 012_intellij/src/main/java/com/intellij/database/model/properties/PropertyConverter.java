/*
 * Converts database model property values to text for storage and back. The export methods turn
 * primitives, enums, dates, versions and collections into strings, returning null for empty
 * collections. The import methods parse that text, falling back to 0, false, null or an empty
 * collection when input is missing or malformed, and intern strings through DbUtil.intern. Each
 * export format must match its importer: numbers are comma-joined, strings are newline-joined
 * after escaping, and enum names are lowercased with hyphens. A reflective pair, exportEnumCode
 * and importEnumByCode, maps enums through a public code field and static of methods.
 */
package com.intellij.database.model.properties;

import com.intellij.database.Dbms;
import com.intellij.database.model.ClusterType;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.util.CalendarFun;
import com.intellij.database.util.Casing;
import com.intellij.database.util.DbUtil;
import com.intellij.database.util.Version;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class serves for import/export of properties.
 *
 * Export:
 *  Values of different types are converted to String,
 *  as the only type suitable for serializing.
 *
 * Import:
 *  Strings must be imported in a different way - they must be interned.
 */
public interface PropertyConverter {
  /**
   * Used only by importEnumByCode, which reports conversion failures as warnings instead of
   * throwing.
   */
  Logger ourLog = Logger.getInstance(PropertyConverter.class);

  /**
   * Exported as "1" or "0". importBoolean reads these back and also accepts other truthy first
   * characters.
   */
  static String export(boolean value) {
    return value ? "1" : "0";
  }

  static String export(byte value) {
    return Byte.toString(value);
  }

  static String export(short value) {
    return Short.toString(value);
  }

  static String export(int value) {
    return Integer.toString(value);
  }

  static String export(long value) {
    return Long.toString(value);
  }

  static String export(float value) {
    return Float.toString(value);
  }

  static String export(double value) {
    return Double.toString(value);
  }

  /**
   * StringUtil.nullize turns an empty string into null, so an empty value is written the same way
   * as an absent one.
   */
  static @Nullable String export(@NotNull String string) {
    return StringUtil.nullize(string);
  }

  static String export(@NotNull Date timestamp) {
    return CalendarFun.export(timestamp);
  }

  static String export(@NotNull ObjectKind kind) {
    return kind.code();
  }

  static String export(@NotNull DataType dt) {
    return DataTypeFactory.serialize(dt);
  }

  static String export(@NotNull SequenceIdentity si) {
    return si.getSpecification();
  }

  /**
   * Constant names are lowercased and underscores become hyphens, so NOT_NULL is written as
   * "not-null". importEnum reverses both steps.
   */
  static String export(@NotNull Enum item) {
    return item.name().toLowerCase(Locale.ENGLISH).replace('_', '-');
  }

  static String export(@NotNull DasArgument.Direction dir) {
    return Character.toString(dir.code);
  }

  static String export(@NotNull Casing casing) {
    return casing.specification();
  }

  static String export(@NotNull TableOrganization org) {
    return org.code;
  }

  static String export(@NotNull Version version) {
    return version.toString();
  }

  static String export(@NotNull Dbms dbms) {
    return dbms.getName();
  }

  /**
   * Reads the enum's public field named code by reflection; getField finds only public fields. A
   * missing or inaccessible field raises a RuntimeException naming the item and class. A null
   * field value exports as null. importEnumByCode reads such codes back through static of methods.
   */
  static String exportEnumCode(@NotNull Enum item) {
    Class<? extends Enum> clazz = item.getClass();
    Object value;
    try {
      Field field = clazz.getField("code");
      value = field.get(item);
    }
    catch (NoSuchFieldException | IllegalAccessException e) {
      throw new RuntimeException("Failed to serialize an item " + item.name() + " of class " + clazz.getName(), e);
    }
    return value != null ? value.toString() : null;
  }

  static @Nullable String exportListOfShort(@NotNull List<Short> numbers) {
    return exportCollectionOfNumber(numbers);
  }

  static @Nullable String exportListOfLong(@NotNull List<Long> numbers) {
    return exportCollectionOfNumber(numbers);
  }

  static @Nullable String exportListOfInteger(@NotNull List<Integer> numbers) {
    return exportCollectionOfNumber(numbers);
  }

  static @Nullable String exportSetOfLong(@NotNull Set<Long> numbers) {
    return exportCollectionOfNumber(numbers);
  }

  /**
   * An empty collection gives null, and importList maps null back to an empty list. Otherwise
   * elements are joined with commas in iteration order, so [3, 17] becomes "3,17". The
   * single-element case yields the same text as the join without building it.
   */
  static @Nullable String exportCollectionOfNumber(@NotNull Collection<? extends Number> numbers) {
    final int n = numbers.size();
    switch (n) {
      case 0:
        return null;
      case 1:
        return numbers.iterator().next().toString();
      default:
        return StringUtil.join(numbers, ",");
    }
  }

  static @Nullable String exportListOfString(@NotNull List<String> strings) {
    return exportCollectionOfString(strings);
  }

  /**
   * Names and values alternate on separate lines, so [(a,1),(b,2)] becomes "a\n1\nb\n2".
   * importListOfNameValue reads the tokens back in pairs.
   */
  static @Nullable String exportListOfNameValue(@NotNull List<NameValue> strings) {
    if (strings.isEmpty()) {
      return null;
    }
    return StringUtil.join(strings, nv -> nv.getName() + "\n" + nv.getValue(), "\n");
  }

  static @Nullable String exportSetOfString(@NotNull Set<String> strings) {
    return exportCollectionOfString(strings);
  }

  /**
   * Each element is escaped and the elements are joined with raw newlines. For example, ["a"
   * newline "b", "c"] becomes a, backslash, n, b, then a real newline, then c. importListOfString
   * splits on the real newlines and unescapes each piece. An empty collection gives null.
   */
  static @Nullable String exportCollectionOfString(@NotNull Collection<String> strings) {
    final int n = strings.size();
    switch (n) {
      case 0:
        return null;
      case 1:
        return escapeSlashN(strings.iterator().next());
      default:
        return StringUtil.join(strings, strings1 -> escapeSlashN(strings1), "\n");
    }
  }

  /**
   * Backslashes are doubled before newlines are replaced. If newlines went first, the backslash
   * just inserted for each newline would then be doubled as well, and the text could not be read
   * back. Example: a, backslash, b becomes a, two backslashes, b.
   */
  static @NotNull String escapeSlashN(String s) {
    return s.replace("\\", "\\\\").replace("\n", "\\n");
  }

  /**
   * The codes are appended with no separator. importSetOfTrigEvent does not depend on order; it
   * tests each event's code against the whole string.
   */
  static String exportSetOfTrigEvent(@NotNull Set<TrigEvent> events) {
    StringBuilder b = new StringBuilder(events.size());
    for (TrigEvent event : events) {
      b.append(event.code);
    }
    return b.toString();
  }

  /**
   * One exported relation per line, with a newline after every entry including the last.
   * importSetOfPgRelation splits the text back by lines.
   */
  static String exportSetOfPgRelation(@NotNull Set<PgRelation> dependencies) {
    StringBuilder sb = new StringBuilder();
    for (PgRelation dependency : dependencies) {
      sb.append(dependency.export()).append("\n");
    }
    return sb.toString();
  }

  static String export(@NotNull GPlumPartitionTree tree) {
    return tree.serialize();
  }

  /**
   * Uses the same one-per-line layout as the Postgres relations. importListOfCassKeyColumn reads
   * each line with CassKeyColumn.read.
   */
  static String exportListOfCassKeyColumn(List<CassKeyColumn> columns) {
    StringBuilder sb = new StringBuilder();
    for (CassKeyColumn column : columns) {
      sb.append(column.export()).append("\n");
    }
    return sb.toString();
  }

  /**
   * One exported index column per line, each followed by a newline. importListOfCassIndexColumn
   * reads it back the same way.
   */
  static String exportListOfCassIndexColumn(List<CassIndexColumn> indexColumns) {
    StringBuilder sb = new StringBuilder();
    for (CassIndexColumn indexColumn : indexColumns) {
      sb.append(indexColumn.export()).append("\n");
    }
    return sb.toString();
  }

  // Import section

  static boolean importBoolean(String text) {
    // Only the first character matters, and null or empty text becomes char 0, which gives false.
    // "yes" gives 'Y' (true), "1" gives true, while "0", "false" and "-1" all give false.
    char c = (text != null && !text.isEmpty()) ? text.charAt(0) : 0;
    c = Character.toUpperCase(c);
    return c >= '1' && c <= '9' || c == 'Y' || c == 'T' || c == '+';
  }

  /**
   * Null, empty or unparseable text yields 0 rather than an exception. The text is trimmed first,
   * so " 42 " gives 42. An out-of-range value such as "300" throws NumberFormatException inside
   * parseByte and also ends as 0.
   */
  static byte importByte(String text) {
    if (text != null && !text.isEmpty()) {
      try {
        return Byte.parseByte(text.trim());
      }
      catch (NumberFormatException e) {
      }
    }
    return 0;
  }

  static short importShort(String text) {
    if (text != null && !text.isEmpty()) {
      try {
        return Short.parseShort(text.trim());
      }
      catch (NumberFormatException e) {
      }
    }
    return 0;
  }

  /**
   * Follows the same rules as importByte: trims the text, and any failure gives 0.
   */
  static int importInt(String text) {
    if (text != null && !text.isEmpty()) {
      try {
        return Integer.parseInt(text.trim());
      }
      catch (NumberFormatException e) {
      }
    }
    return 0;
  }

  static long importLong(String text) {
    if (text != null && !text.isEmpty()) {
      try {
        return Long.parseLong(text.trim());
      }
      catch (NumberFormatException e) {
      }
    }
    return 0;
  }

  static float importFloat(String text) {
    if (text != null && !text.isEmpty()) {
      try {
        return Float.parseFloat(text.trim());
      }
      catch (NumberFormatException e) {
      }
    }
    return 0;
  }

  /**
   * Follows the same rules as the other numeric imports: trims the text, and any failure gives 0.
   */
  static double importDouble(String text) {
    if (text != null && !text.isEmpty()) {
      try {
        return Double.parseDouble(text.trim());
      }
      catch (NumberFormatException e) {
      }
    }
    return 0;
  }

  static String importString(String text) {return DbUtil.intern(text);}

  /**
   * The key is trimmed and lowercased with the English locale, so " Table " and "table" look up
   * the same entry in ObjectKind.ourKinds.
   */
  static ObjectKind importObjectKind(String text) {
    if (text == null || text.length() == 0) return null;

    return ObjectKind.ourKinds.get(text.trim().toLowerCase(Locale.ENGLISH));
  }

  static DataType importDataType(String text) {
    if (text == null || text.length() == 0) return null;
    return DataTypeFactory.deserialize(text);
  }

  /**
   * With one character of text, of(char) is preferred and of(String) is the fallback. Longer text
   * prefers of(String) and otherwise passes only the first character to of(char). Any exception,
   * including the missing-method case thrown here, is logged and the method returns null. Null
   * text returns null without logging.
   */
  static <E extends Enum> E importEnumByCode(Class<E> enumClass, String text) {
    if (text == null) return null;
    int length = text.length();
    E enumItem = null;
    try {
      Method methodWithChar = getStaticMethod(enumClass, "of", char.class);
      Method methodWithString = getStaticMethod(enumClass, "of", String.class);
      if (methodWithChar == null && methodWithString == null) {
        throw new IllegalArgumentException(String.format("Cannot import property of type %s: no static method of.", enumClass));
      }
      Object o;

      if (length == 1) {
        if (methodWithChar != null) {
          // The char is boxed so it can be passed through Method.invoke's Object arguments.
          Character c = text.charAt(0);
          o = methodWithChar.invoke(null, c);
        }
        else {
          o = methodWithString.invoke(null, text);
        }
      }
      else {
        if (methodWithString != null) {
          o = methodWithString.invoke(null, text);
        }
        else {
          Character c = text.charAt(0);
          o = methodWithChar.invoke(null, c);
        }
      }
      // The cast is unchecked, so a method returning some other type is not detected here.
      enumItem = (E) o;
    }
    catch (Exception e) {
      String message = String.format("Failed to import property value \"%s\" as enum %s: exception %s: %s", text,
                                     enumClass.getSimpleName(), e.getClass().getSimpleName(), e.getMessage());
      // The stack trace is attached only when debug logging is on, which keeps routine warnings
      // short.
      if (ourLog.isDebugEnabled()) {
        ourLog.warn(message, e);
      }
      else {
        ourLog.warn(message);
      }
    }
    return enumItem;
  }

  static DasRoutine.Kind importDasRoutineKind(String text) {
    if (text == null || text.length() == 0) return null;
    // Only the first character of the text is used; the rest is ignored.
    return DasRoutine.Kind.byChar(text.charAt(0));
  }

  static DasArgument.Direction importDasArgumentDirection(String text) {
    if (text == null || text.length() == 0) return null;
    return DasArgument.Direction.of(text.charAt(0));
  }

  @Contract("null -> null")
  static Date importDate(String text) {
    if (text == null) return null;
    return CalendarFun.importSqlDateTime(text);
  }

  @Contract("null -> null")
  static Version importVersion(String text) {
    if (text == null) return null;
    // Any exception from Version.of, not only a parse failure, turns into null.
    try {
      return Version.of(text);
    }
    catch (Exception e) {
      return null;
    }
  }

  @Contract("null -> null")
  static Dbms importDbms(String text) {
    if (text == null) return null;
    return Dbms.byName(text);
  }

  /**
   * Values are parsed as long and those outside the short range are dropped instead of failing.
   * For example, "1,70000,-2" gives [1, -2].
   */
  static @NotNull List<Short> importListOfShort(String text) {
    List<Long> listOfLong = importListOfLong(text);
    List<Short> listOfShort = new ArrayList<>(listOfLong.size());

    for (long value : listOfLong) {
      if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) listOfShort.add(new Short((short)value));
    }
    return listOfShort;
  }

  /**
   * With two or more elements the result is a TreeSet, so duplicates collapse and the order
   * becomes ascending.
   */
  static @NotNull Set<Long> importSetOfLong(String text) {
    return convertListToSet(importListOfLong(text));
  }

  static @NotNull List<Integer> importListOfInteger(String text) {
    return importList(text, s -> Integer.parseInt(s));
  }

  static @NotNull List<Long> importListOfLong(String text) {
    return importList(text, s -> Long.parseLong(s));
  }

  /**
   * Pieces are not trimmed, so a space after a comma makes Integer.parseInt or Long.parseLong fail
   * on that element. Any element that throws NumberFormatException is skipped silently; for
   * example, "1,x,3" gives [1, 3].
   */
  static @NotNull <T> List<T> importList(@Nullable String text, @NotNull Function<String, T> converter) {
    if (text == null || text.length() == 0) return Collections.emptyList();

    List<String> strings = StringUtil.split(text, ",");
    final int n = strings.size();
    if (n == 0) return Collections.emptyList();
    List<T> values = new ArrayList<>(n);
    for (String string : strings) {
      try {
        T value = converter.fun(string);
        values.add(value);
      }
      catch (NumberFormatException ignored) {}
    }

    // Empty and one-element results are immutable JDK collections, while larger results are the
    // mutable ArrayList. Callers must not rely on being able to modify the result.
    switch(values.size()) {
      case 0:
        return Collections.emptyList();
      case 1:
        return Collections.singletonList(values.get(0));
      default:
        return values;
    }
  }

  static @NotNull Set<String> importSetOfString(String text) {
    // Elements are split on raw newlines and unescaped, as in a list of strings.
    return convertListToSet(importListOfString(text));
  }

  /**
   * Uses the same size-based shapes as importList. Two or more elements go into a TreeSet, which
   * needs mutually Comparable elements, removes duplicates and sorts them naturally.
   */
  static @NotNull <T> Set<T> convertListToSet(@NotNull List<T> items) {
    final int n = items.size();
    switch(n) {
      case 0:
        return Collections.emptySet();
      case 1:
        return Collections.singleton(items.get(0));
      default:
        return new TreeSet<>(items);
    }
  }

  static @NotNull List<String> importListOfString(String text) {
    if (text == null || text.length() == 0) return Collections.emptyList();
    // Splits only on raw newlines. Escaped newlines inside elements are still two characters at
    // this point, so they do not split the text.
    List<String> res = StringUtil.split(text, "\n");
    for (int i = 0; i < res.size(); i++) {
      // StringUtil.unescapeStringCharacters reverses escapeSlashN, turning backslash-n back into a
      // newline and a doubled backslash back into one.
      res.set(i, StringUtil.unescapeStringCharacters(res.get(i)));
    }
    // The list is modified in place, so it must be the mutable list returned by split, not an
    // empty-list constant. Empty input returns before this point.
    internElements(res);
    return res;
  }

  /**
   * Tokens are consumed two at a time as name and value; an odd trailing token gets an empty
   * value, so "a\n1\nb" gives (a,1) and (b,""). StringTokenizer treats consecutive newlines as one
   * separator.
   */
  static @NotNull List<NameValue> importListOfNameValue(String text) {
    if (text == null || text.length() == 0) return Collections.emptyList();

    List<NameValue> res = ContainerUtil.newArrayList();
    StringTokenizer tok = new StringTokenizer(text, "\n", false);
    while (tok.hasMoreTokens()) {
      String name = tok.nextToken();
      String value = tok.hasMoreTokens() ? tok.nextToken() : "";
      res.add(new NameValue(DbUtil.intern(name), DbUtil.intern(value)));
    }
    return res;
  }

  static SequenceIdentity importSequenceIdentity(String text) {
    if (text == null || text.length() == 0) return null;
    return SequenceIdentity.of(text);
  }

  /**
   * The text must not be null because indexOf is called on it. Each event is included if its code
   * occurs anywhere in the text, regardless of position.
   */
  static @NotNull Set<TrigEvent> importSetOfTrigEvent(String text) {
    EnumSet<TrigEvent> events = EnumSet.noneOf(TrigEvent.class);

    for (TrigEvent e : TrigEvent.values()) {
      if (text.indexOf(e.code) >= 0) events.add(e);
    }
    return events;
  }

  static TrigEvent importTrigEvent(String text) {
    return importEnum(TrigEvent.class, text);
  }

  static TrigTurn importTrigTurn(String text) {
    return importEnum(TrigTurn.class, text);
  }

  static CascadeRule importCascadeRule(String text) {
    // Uses the case-preserving variant, so the text must match the constant's case exactly once
    // hyphens are turned into underscores.
    return importEnumLC(CascadeRule.class, text);
  }

  static Casing importCasing(String text) {
    return Casing.of(text);
  }

  static TableOrganization importTableOrganization(String text) {
    return TableOrganization.byCode(text);
  }

  static ClusterType importClusterType(String text) {
    return ClusterType.of(text);
  }

  static PgDataTypeSubKind importPgDataTypeSubKind(String text) {
    return importEnum(PgDataTypeSubKind.class, text);
  }

  static PgDataTypeSubCategory importPgDataTypeSubCategory(String text) {
    return importEnum(PgDataTypeSubCategory.class, text);
  }

  static PgCheckOption importPgCheckOption(String text) {
    return importEnum(PgCheckOption.class, text);
  }

  static PgOperatorKind importPgOperatorKind(String text) {
    return importEnum(PgOperatorKind.class, text);
  }

  static PgFireMode importPgFireMode(String text) {
    return importEnum(PgFireMode.class, text);
  }

  static PgAggregateKind importPgAggregateKind(String text) {
    return importEnum(PgAggregateKind.class, text);
  }

  static PgAccessMethodType importPgAccessMethodType(String text) {
    return importEnum(PgAccessMethodType.class, text);
  }

  static MysqlEventStatus importMysqlEventStatus(String text) {
    return importEnum(MysqlEventStatus.class, text);
  }

  static MsServerType importMsServerType(String text) {
    return importEnum(MsServerType.class, text);
  }

  static MsRoutineType importMsRoutineType(String text) {
    return importEnum(MsRoutineType.class, text);
  }

  static OraTableType importOraTableType(String text) {
    return importEnum(OraTableType.class, text);
  }

  static OraMatViewRefreshMode importOraMatViewRefreshMode(String text) {
    return importEnum(OraMatViewRefreshMode.class, text);
  }

  static OraMatViewRefreshMethod importOraMatViewRefreshMethod(String text) {
    return importEnum(OraMatViewRefreshMethod.class, text);
  }

  static OraCollectionTypeKind importOraCollectionTypeKind(String text) {
    return importEnum(OraCollectionTypeKind.class, text);
  }

  static HiveTableColumnType importHiveTableColumnType(String text) {
    return importEnum(HiveTableColumnType.class, text);
  }

  static HiveTableColumnSortingOrder importHiveTableColumnSortingOrder(String text) {
    return importEnum(HiveTableColumnSortingOrder.class, text);
  }

  static GPlumExternalTableFormat importGPlumExternalTableFormat(String text) {
    return importEnum(GPlumExternalTableFormat.class, text);
  }

  static GPlumExternalTableRejectLimitType importGPlumExternalTableRejectLimitType(String text) {
    return importEnum(GPlumExternalTableRejectLimitType.class, text);
  }

  static GPlumPartitionKind importGPlumPartitionKind(String text) {
    return importEnum(GPlumPartitionKind.class, text);
  }

  /**
   * Always returns a new tree, even for null or empty text. What deserialize does with such text
   * decides the tree's contents.
   */
  static GPlumPartitionTree importGPlumPartitionTree(String text) {
    GPlumPartitionTree tree = new GPlumPartitionTree();
    tree.deserialize(text);
    return tree;
  }

  /**
   * The text is trimmed, hyphens become underscores and letters are uppercased, so " primary-key "
   * gives PRIMARY_KEY. An unknown name makes Enum.valueOf throw IllegalArgumentException, which is
   * not caught here. Only null or empty text gives null.
   */
  static <E extends Enum<E>> E importEnum(Class<E> enumClass, String text) {
    if (text == null || text.length() == 0) return null;
    String big = text.trim().replace('-', '_').toUpperCase(Locale.ENGLISH);
    return Enum.valueOf(enumClass, big);
  }

  // Like importEnum, but keeps the case of the text
  static <E extends Enum<E>> E importEnumLC(Class<E> enumClass, String text) {
    if (text == null || text.length() == 0) return null;
    String big = text.trim().replace('-', '_');
    // As in importEnum, an unknown name throws IllegalArgumentException from Enum.valueOf.
    return Enum.valueOf(enumClass, big);
  }

  @Nullable
  static RsTableDistStyle importRsTableDistStyle(String style) {
    return importEnum(RsTableDistStyle.class, style);
  }

  @Nullable
  static PgVolatilityKind importPgVolatilityKind(String kind) {
    return importEnum(PgVolatilityKind.class, kind);
  }

  @NotNull
  static Set<PgRelation> importSetOfPgRelation(String text) {
    // A HashSet drops the line order, and lines that read to equal relations collapse into one
    // entry.
    HashSet<PgRelation> dependencies = ContainerUtil.newHashSet();
    String[] lines = StringUtil.splitByLines(text);
    for (String line : lines) {
      dependencies.add(PgRelation.read(line));
    }
    return dependencies;
  }

  @Nullable
  static PgRoutineConcurrencyKind importPgRoutineConcurrencyKind(String kind) {
    return importEnum(PgRoutineConcurrencyKind.class, kind);
  }

  @Nullable
  static RsTableBackupMode importRsTableBackupMode(String kind) {
    return importEnum(RsTableBackupMode.class, kind);
  }

  @Nullable
  static RsExternalTableStorageType importRsExternalTableStorageType(String type) {
    return importEnum(RsExternalTableStorageType.class, type);
  }

  @Nullable
  static SqliteOnConflictAlgorithm importSqliteOnConflictAlgorithm(String kind) {
    return importEnum(SqliteOnConflictAlgorithm.class, kind);
  }

  @Nullable
  static MysqlColumnKind importMysqlColumnKind(String kind) {
    return importEnum(MysqlColumnKind.class, kind);
  }

  @Nullable
  static VerticaRoutineType importVerticaRoutineType(String kind) {
    return importEnum(VerticaRoutineType.class, kind);
  }

  @Nullable
  static ExaScriptType importExaScriptType(String kind) {
    return importEnum(ExaScriptType.class, kind);
  }

  @NotNull
  static List<CassKeyColumn> importListOfCassKeyColumn(String text) {
    // Empty input returns an immutable empty list. Otherwise each line becomes one key column, and
    // the order is kept.
    if (text == null || text.length() == 0) return Collections.emptyList();
    List<CassKeyColumn> res = ContainerUtil.newArrayList();
    String[] lines = StringUtil.splitByLines(text);
    for (String line : lines) {
      res.add(CassKeyColumn.read(line));
    }
    return res;
  }

  @NotNull
  static List<CassIndexColumn> importListOfCassIndexColumn(String text) {
    // Follows the same rules as importListOfCassKeyColumn, using CassIndexColumn.read for each
    // line.
    if (text == null || text.length() == 0) return Collections.emptyList();
    List<CassIndexColumn> res = ContainerUtil.newArrayList();
    String[] lines = StringUtil.splitByLines(text);
    for (String line : lines) {
      res.add(CassIndexColumn.read(line));
    }
    return res;
  }

  static Db2DataTypeSubKind importDb2DataTypeSubKind(String text) {
    return importEnum(Db2DataTypeSubKind.class, text);
  }

  static Db2RoutineSqlAccess importDb2RoutineSqlAccess(String text) {
    return importEnum(Db2RoutineSqlAccess.class, text);
  }

  static Db2ParameterStyle importDb2ParameterStyle(String text) {
    return importEnum(Db2ParameterStyle.class, text);
  }

  static Db2NullInputAction importDb2NullInputAction(String text) {
    return importEnum(Db2NullInputAction.class, text);
  }

  /**
   * Each non-null element is replaced by its interned copy, and null entries are left as they are.
   * The list must support set.
   */
  static void internElements(@NotNull List<String> list) {
    int n = list.size();
    for (int i = 0; i < n; i++) {
      String s = list.get(i);
      if (s != null) list.set(i, DbUtil.intern(s));
    }
  }

  /**
   * Class.getMethod finds only public methods, including inherited ones. A missing method gives
   * null, which importEnumByCode treats as a fallback. A method that exists but is not static
   * throws IllegalStateException, which importEnumByCode catches and logs.
   */
  static <E extends Enum> Method getStaticMethod(@NotNull Class<E> clazz, @NotNull String name, Class<?>... parameterTypes) {
    Method method;
    try {
      method = clazz.getMethod(name, parameterTypes);
    }
    catch (NoSuchMethodException e) {
      return null;
    }
    if (!Modifier.isStatic(method.getModifiers())) {
      throw new IllegalStateException(
        String.format("Method %s.%s(%s) must be static", clazz.getSimpleName(), name,
                      StringUtil.join(parameterTypes, t -> t.getSimpleName(), ", ")));
    }
    // Turns off the access check, so that invoke still works when the public method's declaring
    // class is not itself public.
    method.setAccessible(true);
    return method;
  }
}
