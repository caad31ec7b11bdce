package com.intellij.database.dataSource.url;

import com.intellij.database.dataSource.DatabaseConnectionPoint;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Choosing a driver's URL template for a URL, reading a data source's URL, and the bounds of a connection: a driver
 * whose connections are bound to one object (a database) names it in the URL, so going to another one means
 * connecting with a rewritten URL.
 */
public final class JdbcUrlParserUtil {
  private JdbcUrlParserUtil() {
  }

  /**
   * The first template the URL fits, or null.
   */
  public static @Nullable StatelessJdbcUrlParser select(@NotNull List<StatelessJdbcUrlParser> parsers, @Nullable String url) {
    if (url == null) return null;
    for (StatelessJdbcUrlParser parser : parsers) {
      // The order of the list matters: the first fitting template is used, even if a later one
      // fits too.
      if (parser.accepts(url)) return parser;
    }
    return null;
  }

  public static @Nullable JdbcUrlParser stateful(@Nullable StatelessJdbcUrlParser parser) {
    return parser == null ? null : parser.createStateful();
  }

  /**
   * The connection point's URL read by its driver's template, or null when there is no driver, URL or fitting template.
   */
  public static @Nullable JdbcUrlParser parsed(@Nullable DatabaseConnectionPoint point) {
    DatabaseDriver driver = point == null ? null : point.getDatabaseDriver();
    String url = point == null ? null : point.getUrl();
    if (driver == null || url == null) return null;
    JdbcUrlParser parser = stateful(select(driver.getJDBCUrlParsers(), url));
    if (parser == null) return null;
    // A new stateful parser holds no values until it reads the URL.
    parser.setUrlText(url);
    return parser;
  }

  /**
   * The host and port a URL names (the port null when it names none), or null when no template reads a host from it;
   * the parser that read it goes into the ref.
   */
  public static @Nullable Pair<String, String> extractHostPort(@NotNull List<StatelessJdbcUrlParser> parsers,
                                                               @NotNull String url,
                                                               @Nullable Ref<JdbcUrlParser> parserRef) {
    JdbcUrlParser parser = stateful(select(parsers, url));
    if (parser == null) return null;
    parser.setUrlText(url);
    String host = parser.getParameter("host");
    // A URL that fits but names no host gives null, and the ref is then left unset.
    if (!parser.isValid() || host == null) return null;
    if (parserRef != null) parserRef.set(parser);
    return Pair.create(host, parser.getParameter("port"));
  }

  public static boolean isDatabaseBounded(@NotNull DatabaseConnectionPoint point) {
    DatabaseDriver.Bounds bounds = getBounds(point);
    return bounds != null && bounds.boundTo == ObjectKind.DATABASE;
  }

  /**
   * The name of the path's element of the kind (the path itself or a parent), or null.
   */
  public static @Nullable String getObjectItem(@Nullable ObjectPath path, @NotNull ObjectKind kind) {
    ObjectPath item = path == null ? null : path.findParent(kind, false);
    return item == null ? null : item.name;
  }

  public static boolean outOfBounds(@NotNull DatabaseConnectionPoint point, @Nullable ObjectPath needed) {
    return outOfBounds(point, null, needed);
  }

  /**
   * Whether going to the needed path leaves the object the connection is bound to: the current one is read from the
   * current path, or else from the URL (the driver's default when the URL names none).
   */
  public static boolean outOfBounds(@NotNull DatabaseConnectionPoint point, @Nullable ObjectPath current, @Nullable ObjectPath needed) {
    DatabaseDriver.Bounds bounds = getBounds(point);
    // A driver without bounds never leaves them.
    if (bounds == null) return false;
    String neededItem = getObjectItem(needed, bounds.boundTo);
    // A needed path with no element of the bound kind stays within bounds.
    if (neededItem == null) return false;
    // A given current path takes precedence over the URL. If neither names an item and the driver
    // has no default, currentItem is null, and any needed item counts as out of bounds. Names are
    // compared exactly, case included.
    String currentItem = current != null ? getObjectItem(current, bounds.boundTo) : getBoundItem(point, bounds);
    return !neededItem.equals(currentItem);
  }

  /**
   * The point itself when the destination is within its bounds, else the point with its URL naming the destination's
   * bound object.
   */
  public static @NotNull DatabaseConnectionPoint connectedTo(@NotNull DatabaseConnectionPoint point, @NotNull ObjectPath destination) {
    DatabaseDriver.Bounds bounds = getBounds(point);
    // The point's own URL (or the driver's default) decides here, since no current path is passed.
    if (bounds == null || !outOfBounds(point, destination)) return point;
    JdbcUrlParser parser = parsed(point);
    // If the template cannot read the URL, the point comes back unchanged even though the
    // destination is out of bounds.
    if (parser == null || !parser.isValid()) return point;
    String item = getObjectItem(destination, bounds.boundTo);
    // Every parameter listed by the bounds gets the same name, so a URL naming the object twice
    // stays consistent.
    for (Pair<String, Boolean> parameter : bounds.rewriteParameters) {
      parser.setParameter(parameter.first, item);
    }
    // The new point shares everything but its URL with the original.
    return new Retargeted(point, parser.getUrlText());
  }

  private static @Nullable DatabaseDriver.Bounds getBounds(@NotNull DatabaseConnectionPoint point) {
    DatabaseDriver driver = point.getDatabaseDriver();
    return driver == null ? null : driver.getConnectionBounds();
  }

  private static @Nullable String getBoundItem(@NotNull DatabaseConnectionPoint point, @NotNull DatabaseDriver.Bounds bounds) {
    JdbcUrlParser parser = parsed(point);
    if (parser != null && parser.isValid()) {
      for (Pair<String, Boolean> parameter : bounds.rewriteParameters) {
        String value = parser.getParameter(parameter.first);
        // The first non-empty parameter, in the bounds' order, wins; empty ones fall through to
        // the default.
        if (value != null && !value.isEmpty()) return value;
      }
    }
    return bounds.defaultValue;
  }

  /**
   * A connection point that answers with another URL and delegates everything else to the wrapped
   * point.
   */
  private static final class Retargeted implements DatabaseConnectionPoint {
    private final DatabaseConnectionPoint myPoint;
    private final String myUrl;

    Retargeted(@NotNull DatabaseConnectionPoint point, @NotNull String url) {
      myPoint = point;
      myUrl = url;
    }

    @Override
    public @NotNull LocalDataSource getDataSource() {
      return myPoint.getDataSource();
    }

    @Override
    public String getName() {
      return myPoint.getName();
    }

    @Override
    public @Nullable DatabaseDriver getDatabaseDriver() {
      return myPoint.getDatabaseDriver();
    }

    @Override
    public @Nullable String getUrl() {
      return myUrl;
    }

    @Override
    public @NotNull Properties getConnectionProperties() {
      return myPoint.getConnectionProperties();
    }

    @Override
    public @NotNull Map<String, String> getAdditionalJdbcProperties() {
      return myPoint.getAdditionalJdbcProperties();
    }

    @Override
    public boolean isReadOnly() {
      return myPoint.isReadOnly();
    }

    @Override
    public boolean equals(Object o) {
      // Equal only to another rewritten point with an equal point and URL, never to the wrapped
      // point itself.
      return o instanceof Retargeted && ((Retargeted)o).myPoint.equals(myPoint) && Objects.equals(((Retargeted)o).myUrl, myUrl);
    }

    @Override
    public int hashCode() {
      // myUrl is never null here, since the constructor takes it as not-null.
      return myPoint.hashCode() * 31 + myUrl.hashCode();
    }
  }
}
