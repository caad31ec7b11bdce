package com.intellij.database.dialects.exasol.introspector;

import backend.start.Start;
import com.intellij.database.Dbms;
import com.intellij.database.introspection.DBIntrospector;
import com.intellij.database.introspection.DBIntrospectorFactory;
import com.intellij.database.introspection.IntrospectionModels;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Exasol's introspector as registered (no server here): the servers it takes and the query variants a version chooses.
 */
class ExaIntrospectorTest {
  @TempDir Path dir;

  @Test
  void serversFrom5AreReadAndEachMajorVersionFrom6MarksTheQueries() {
    Project project = Start.boot(dir);
    DBIntrospector.Factory factory = DBIntrospectorFactory.getFactory(Dbms.EXASOL);
    assertFalse(factory.isSupported(Version.of(4, 2)));
    assertTrue(factory.isSupported(Version.of(5, 0)));

    ExaIntrospector introspector = (ExaIntrospector)factory.createIntrospector(Dbms.EXASOL, project, IntrospectionModels.FACTORY);
    // The query parameters are worked out by initConnectionRelatedState, so each version is set
    // before that call.
    introspector.setServerVersion(Version.of(5, 0));
    introspector.initConnectionRelatedState();
    // 5.0 sets no flags. 7.1 sets one flag for each major version from 6 up to 7.
    assertEquals(Map.of(), introspector.getQueryParameters());
    introspector.setServerVersion(Version.of(7, 1));
    introspector.initConnectionRelatedState();
    assertEquals(Map.of("V6", true, "V7", true), introspector.getQueryParameters());
  }
}
