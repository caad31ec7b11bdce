package com.intellij.database.dialects.clickhouse.introspector;

import backend.start.Start;
import com.intellij.database.Dbms;
import com.intellij.database.introspection.DBIntrospectorFactory;
import com.intellij.database.introspection.IntrospectionModels;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * ClickHouse's introspector as registered (no server here): what its queries may ask depends on the server's version.
 */
class CHouseIntrospectorTest {
  @TempDir Path dir;

  @Test
  void temporaryTablesAreAskedFromServer1_1_54356() {
    Project project = Start.boot(dir);
    CHouseIntrospector introspector = (CHouseIntrospector)DBIntrospectorFactory.getFactory(Dbms.CLICKHOUSE)
      .createIntrospector(Dbms.CLICKHOUSE, project, IntrospectionModels.FACTORY);
    introspector.setServerVersion(Version.of(1, 1, 54343));
    introspector.initConnectionRelatedState();
    // Comparing with a Boolean makes a missing flag fail, not pass as false.
    assertEquals(false, introspector.getQueryParameters().get("TMPTAB"));
    introspector.setServerVersion(Version.of(1, 1, 54356));
    introspector.initConnectionRelatedState();
    assertEquals(true, introspector.getQueryParameters().get("TMPTAB"));
  }
}
