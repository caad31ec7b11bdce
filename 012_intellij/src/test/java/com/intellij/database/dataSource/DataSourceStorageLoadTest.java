package com.intellij.database.dataSource;

import backend.start.Start;
import com.intellij.database.introspection.RefreshFixture;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.ObjectKind;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.EventQueue;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The project's data source storage loads its data sources' models (those the last Refresh kept) in the background when it
 * reads dataSources.xml; its promise is set once they are in place.
 */
class DataSourceStorageLoadTest {
  @TempDir Path dir;

  @Test
  void modelsOfLastRefreshLoaded() throws Exception {
    String url = "jdbc:hsqldb:mem:storageload";
    try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
      s.execute("create table orders (id int primary key)");
    }
    new RefreshFixture(dir, url, null, null, "user_sources").refresh();

    DataSourceStorage storage = DataSourceStorage.getProjectStorage(Start.boot(dir));
    // The latch is counted down when the load promise succeeds. Waiting on it is bounded, so a
    // promise that is never set fails the test after 10 s instead of hanging.
    CountDownLatch loaded = new CountDownLatch(1);
    storage.myLoadedPromise.get().onSuccess(result -> loaded.countDown());
    assertTrue(loaded.await(10, TimeUnit.SECONDS));
    LocalDataSource dataSource = storage.getDataSources().get(0);
    assertFalse(dataSource.isLoading());
    assertEquals("ORDERS", dataSource.getModel().traverser().traverse().filter(o -> o.getKind() == ObjectKind.TABLE).first().getName());
  }

  /** A model the data source manager read while the background loading was on its way to the UI thread is kept (its objects are in use). */
  @Test
  void modelReadMeanwhileKept() throws Exception {
    new RefreshFixture(dir, "jdbc:hsqldb:mem:storagekept", null, null, "user_sources").refresh();
    CountDownLatch release = new CountDownLatch(1);
    // Holds the UI thread for at most 10 s, until release is counted down. The background
    // loading's hand-over to the UI thread queues behind this task while the model is read below.
    EventQueue.invokeLater(() -> assertDoesNotThrow(() -> release.await(10, TimeUnit.SECONDS)));
    LocalDataSource dataSource = LocalDataSourceManager.getInstance(Start.boot(dir)).getDataSources().get(0);
    DasModel read = dataSource.getModel();
    release.countDown();
    // An empty task queued behind the loading's hand-over. When it returns, the hand-over has run.
    EventQueue.invokeAndWait(() -> { });
    assertSame(read, dataSource.getModel());
  }
}
