package com.intellij.database.dataSource;

import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.model.ObjectKind;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Pair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The drivers of the application: the predefined ones (read from {@code /databaseDrivers/drivers.xml}) and those the
 * data sources made for their own driver class and classpath.
 */
public class DatabaseDriverManager {
  private static final Logger LOG = Logger.getInstance(DatabaseDriverManager.class);
  private static final String DRIVERS_RESOURCE = "/databaseDrivers/drivers.xml";

  /**
   * Keyed by id in the order the drivers were read or added. Putting a driver under an existing id
   * replaces the old one but keeps its place.
   */
  private final Map<String, DatabaseDriver> myDrivers = new LinkedHashMap<>();

  public DatabaseDriverManager() {
    loadPredefined();
  }

  public static @NotNull DatabaseDriverManager getInstance() {
    return ServiceManager.getService(DatabaseDriverManager.class);
  }

  public synchronized @NotNull List<DatabaseDriver> getDrivers() {
    // A snapshot taken under the lock, so callers can iterate it while drivers are updated.
    return Collections.unmodifiableList(new ArrayList<>(myDrivers.values()));
  }

  public synchronized @Nullable DatabaseDriver getDriver(@Nullable String id) {
    return id == null ? null : myDrivers.get(id);
  }

  /**
   * A new driver (not predefined) of the id, name and driver class; not kept until {@link #updateDriver}.
   */
  public @NotNull DatabaseDriver createDriver(@NotNull String id, @NotNull String name, @Nullable String driverClass) {
    // Touches no shared state, so it needs no lock.
    return new DatabaseDriverImpl(id, name, driverClass, false);
  }

  /**
   * Keeps the driver under its id, in place of the one that had it.
   */
  public synchronized void updateDriver(@NotNull DatabaseDriver driver) {
    myDrivers.put(driver.getId(), driver);
  }

  private void loadPredefined() {
    try (InputStream stream = DatabaseDriverManager.class.getResourceAsStream(DRIVERS_RESOURCE)) {
      // Without the resource, the manager starts with no predefined drivers.
      if (stream == null) return;
      for (Element e : (List<Element>)JDOMUtil.load(stream).getChildren("driver")) {
        DatabaseDriverImpl driver = new DatabaseDriverImpl(e.getAttributeValue("id"), e.getAttributeValue("name"),
                                                           e.getAttributeValue("driver-class"), true);
        driver.setSqlDialect(e.getAttributeValue("dialect"));
        driver.setSampleUrl(e.getChildTextTrim("sample-url"));
        for (Element template : (List<Element>)e.getChildren("url-template")) driver.addUrlTemplate(template.getTextTrim());
        for (Element location : (List<Element>)e.getChildren("location")) {
          // valueOf throws on an unknown location name. That ends the whole read below: drivers
          // already put stay, the later ones are never read.
          driver.addSupportedLocation(StatelessJdbcUrlParser.LocationType.valueOf(location.getTextTrim()));
        }
        Element bounds = e.getChild("bounds");
        if (bounds != null) {
          DatabaseDriver.Bounds b = new DatabaseDriver.Bounds();
          b.boundTo = ObjectKind.ourKinds.get(bounds.getAttributeValue("kind"));
          b.defaultValue = bounds.getAttributeValue("default");
          // Every listed parameter is marked true.
          for (Element p : (List<Element>)bounds.getChildren("parameter")) b.rewriteParameters.add(Pair.create(p.getTextTrim(), true));
          driver.setConnectionBounds(b);
        }
        Element artifact = e.getChild("artifact");
        if (artifact != null) driver.setArtifact(artifact.getAttributeValue("name"), artifact.getAttributeValue("version"));
        for (Element p : (List<Element>)e.getChildren("property")) {
          driver.getDriverProperties().put(p.getAttributeValue("name"), p.getAttributeValue("value"));
        }
        myDrivers.put(driver.getId(), driver);
      }
    }
    catch (Exception e) {
      // Logged, not thrown, so the manager is still created with what was read.
      LOG.error("Cannot read " + DRIVERS_RESOURCE, e);
    }
  }
}
