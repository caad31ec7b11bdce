package com.intellij.database.dataSource;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;

import java.util.List;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

/**
 * The "re-sync" link of the notification that models of data sources could not be loaded: the storage's models are
 * loaded again, for the data sources left without one.
 */
class DataSourceStorageClosure2x1 implements NotificationListener {
  private final DataSourceStorageClosure2 myTask;
  private final List<LocalDataSource> myUnsuccessful;

  DataSourceStorageClosure2x1(@NotNull DataSourceStorageClosure2 task, @NotNull List<LocalDataSource> unsuccessful) {
    myTask = task;
    myUnsuccessful = unsuccessful;
  }

  @Override
  public void hyperlinkUpdate(Notification notification, HyperlinkEvent event) {
    // Only a click on the "sync" link counts; hovering and other links are ignored.
    if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED || !"sync".equals(event.getDescription())) return;
    // Expired first, so the same notification cannot start the loading twice.
    notification.expire();
    // Only the data sources that failed are loaded again. This loading's promise replaces the
    // latest one.
    myTask.storage.loadModelsAsync(myTask.project, myUnsuccessful);
  }
}
