package com.intellij.sql.dialects;

import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlTypeFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers of the dialects: the patterns of the objects of a data source, the user and database a
 * connection works with, and the dialect's lists read from text files next to its class.
 */
public final class SqlDialectImplUtil {
  private static final Logger LOG = Logger.getInstance(SqlDialectImplUtil.class);

  private SqlDialectImplUtil() {
  }

  /**
   * The pattern of the namespace of a data source's model (its path from the top) with the groups
   * given below it.
   */
  public static @NotNull TreePattern createObjectPattern(ObjectName @Nullable [] dsNames, @NotNull DasNamespace namespace,
                                                         TreePatternNode.Group @Nullable ... tail) {
    List<DasObject> path = new ArrayList<>();
    // Ordered top-down: the topmost ancestor first, the namespace last.
    for (DasObject o = namespace; o != null; o = o.getDasParent()) path.add(0, o);
    TreePatternNode.Group[] children = tail;
    // Wrapped from the namespace upward, so tail ends up below the namespace. For example,
    // database db with schema s gives db[s[tail]].
    for (int i = path.size() - 1; i >= 0; i--) {
      DasObject o = path.get(i);
      // ROOT and NONE levels add no group of their own.
      if (o.getKind() == ObjectKind.ROOT || o.getKind() == ObjectKind.NONE) continue;
      // Names are marked quoted, so they match exactly as the model has them.
      children = new TreePatternNode.Group[]{TreePatternUtils.create(new ObjectName(o.getName(), true), o.getKind(), children)};
    }
    return new TreePattern(SqlImportUtil.createDataSources(dsNames, children));
  }

  /**
   * The pattern of an object path (a search path element) of the dialect's model, with the groups
   * given below it.
   */
  public static @NotNull TreePattern createObjectPattern(ObjectName @Nullable [] dsNames, @NotNull DatabaseDialectEx dialect,
                                                         @NotNull ObjectPath path, TreePatternNode.Group @Nullable [] tail) {
    List<ObjectPath> elements = new ArrayList<>();
    // Built the same way as above, but from the path's parent chain instead of the model's.
    for (ObjectPath p = path; p != null; p = p.parent) elements.add(0, p);
    TreePatternNode.Group[] children = tail;
    for (int i = elements.size() - 1; i >= 0; i--) {
      ObjectPath p = elements.get(i);
      if (p.kind == ObjectKind.ROOT || p.kind == ObjectKind.NONE) continue;
      children = new TreePatternNode.Group[]{TreePatternUtils.create(new ObjectName(p.name, true), p.kind, children)};
    }
    return new TreePattern(SqlImportUtil.createDataSources(dsNames, children));
  }

  /**
   * The user a connection works as, or null.
   */
  public static @Nullable String getUserName(@Nullable RawConnectionConfig config) {
    return config == null ? null : config.getUsername();
  }

  /**
   * A connection's URL taken apart, or null without one.
   */
  public static @Nullable JdbcUrlParser getParsed(@Nullable RawConnectionConfig config) {
    String url = config == null ? null : config.getUrl();
    return url == null ? null : new JdbcUrlParser(url);
  }

  /**
   * The database a connection's URL names (the path after host and port), or null.
   */
  public static @Nullable String getDatabaseName(@Nullable RawConnectionConfig config) {
    String url = config == null ? null : config.getUrl();
    if (url == null || !url.startsWith("jdbc:")) return null;
    try {
      URI uri = new URI(url.substring("jdbc:".length()));
      String path = uri.getPath();
      // No path, or just "/", names no database. A URL the URI syntax rejects gives null as well.
      if (path == null || path.length() <= 1) return null;
      return path.substring(1);
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * The pattern a file starts with: its data source's imports.
   */
  public static @NotNull TreePattern getDefaultInitialPattern(@NotNull SqlFile file) {
    List<DbDataSource> dataSources = SqlImplUtil.getDataSources(file);
    // Only the first data source is used. The call gets null when the file has none.
    return SqlImportUtil.createDefaultScopePattern(dataSources.isEmpty() ? null : dataSources.get(0), SqlImplUtil.getSqlDialectSafe(file));
  }

  /**
   * Whether the ALTER instruction comes before the place (in the same file, by offset; an
   * instruction of another file always does).
   */
  public static boolean placeBefore(@NotNull SqlAlterInstruction instruction, @Nullable PsiElement place) {
    // With a null place, or a place in another file, the instruction counts as before it.
    if (place == null || instruction.getContainingFile() != place.getContainingFile()) return true;
    // The instruction must end at or before the place starts, so an instruction that contains the
    // place is not before it.
    return instruction.getTextRange().getEndOffset() <= place.getTextRange().getStartOffset();
  }

  /**
   * The dialect's system variables ("system_vars.txt").
   */
  public static @NotNull Set<String> loadSystemVars(@NotNull SqlLanguageDialectEx dialect) {
    return loadTokens(dialect, "system_vars.txt");
  }

  /**
   * The words of a list next to the dialect's class, one a line ("#" starts a comment).
   */
  public static @NotNull Set<String> loadTokens(@NotNull SqlLanguageDialectEx dialect, @NotNull String fileName) {
    Set<String> result = new LinkedHashSet<>();
    // Duplicate lines count once, in the order they first appear.
    for (String line : readLines(dialect, fileName)) result.add(line);
    return result;
  }

  /**
   * The reserved objects of a list next to the dialect's class: "kind name" a line (kind as its
   * code with _ for blanks, e.g. "table dual").
   */
  public static @NotNull List<ReservedEntity> loadObjects(@NotNull SqlLanguageDialectEx dialect, @NotNull String fileName) {
    List<ReservedEntity> result = new ArrayList<>();
    for (String line : readLines(dialect, fileName)) {
      // Split at the first blank only, so a name may hold blanks.
      String[] parts = line.split("\\s+", 2);
      // A line of one word has no name and is skipped.
      if (parts.length < 2) continue;
      // "primary_key" reads as the kind "primary key". An unknown kind skips the line.
      ObjectKind kind = ObjectKind.ourKinds.get(parts[0].replace('_', ' ').toLowerCase(Locale.ENGLISH));
      if (kind != null) result.add(new ReservedEntity(parts[1].trim(), kind));
    }
    return result;
  }

  /**
   * The typed reserved objects ("entities.txt" next to the dialect's class): "kind name type" a line.
   */
  public static @NotNull List<ReservedEntity.Typed> loadEntities(@NotNull SqlLanguageDialectEx dialect) {
    List<ReservedEntity.Typed> result = new ArrayList<>();
    for (String line : readLines(dialect, "entities.txt")) {
      // The name is one word; the rest of the line, blanks included, is the type.
      String[] parts = line.split("\\s+", 3);
      if (parts.length < 3) continue;
      ObjectKind kind = ObjectKind.ourKinds.get(parts[0].replace('_', ' ').toLowerCase(Locale.ENGLISH));
      if (kind != null) result.add(new ReservedEntity.Typed(parts[1], kind, SqlTypeFactory.of(DataTypeFactory.of(parts[2].trim()), dialect)));
    }
    return result;
  }

  /**
   * Reserved objects of the kind and names, by upper-case name.
   */
  public static @NotNull Map<String, DasObject> buildEntities(@NotNull ObjectKind kind, String @NotNull ... names) {
    Map<String, DasObject> result = new LinkedHashMap<>();
    // Keyed in upper case, with the entity named in lower case. For names that differ only in
    // case, the last one stays.
    for (String name : names) result.put(name.toUpperCase(Locale.ENGLISH), new ReservedEntity(name.toLowerCase(Locale.ENGLISH), kind));
    return result;
  }

  private static @NotNull List<String> readLines(@NotNull SqlLanguageDialectEx dialect, @NotNull String fileName) {
    List<String> result = new ArrayList<>();
    // A relative name resolves in the package of the dialect's runtime class, so a subclass reads
    // the file next to itself.
    try (InputStream stream = dialect.getClass().getResourceAsStream(fileName)) {
      // A missing file gives an empty list, not an error.
      if (stream == null) return result;
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
      for (String line; (line = reader.readLine()) != null; ) {
        // A "#" anywhere cuts off the rest of the line, so no token can hold one.
        int comment = line.indexOf('#');
        if (comment >= 0) line = line.substring(0, comment);
        line = line.trim();
        if (!line.isEmpty()) result.add(line);
      }
    }
    catch (IOException e) {
      // Lines read before the failure are still returned.
      LOG.warn("Cannot read " + fileName + " of " + dialect.getID(), e);
    }
    return result;
  }
}
