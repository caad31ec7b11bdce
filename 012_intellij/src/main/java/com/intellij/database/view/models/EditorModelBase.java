package com.intellij.database.view.models;

import com.intellij.database.schemaEditor.model.DeModel;
import com.intellij.database.schemaEditor.model.DeObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The model an object editor edits: one object of the schema editor's model. Changes are made on the object; a commit tells
 * the model's listeners.
 */
public abstract class EditorModelBase<T extends DeObject> {
  public final @NotNull EditorModelsCache modelsCache;
  protected final @NotNull T myObject;
  /**
   * Fired on every commit; changes made to the object before a commit are not announced.
   */
  public final Topic changeTopic = new Topic();

  protected EditorModelBase(@NotNull T object, @NotNull EditorModelsCache modelsCache) {
    myObject = object;
    this.modelsCache = modelsCache;
  }

  public @NotNull T getObject() {
    return myObject;
  }

  /**
   * The schema editor's model the object belongs to.
   */
  public @NotNull DeModel getModel() {
    // Taken from the object's own model field each time.
    return myObject.model;
  }

  /**
   * Ends the pending changes: the listeners are told.
   */
  public void commit() {
    changeTopic.fire();
  }

  public interface Listener {
    void changed();
  }

  /**
   * Listeners told of a change (a listener may remove itself while told).
   */
  public static class Topic {
    /**
     * Copy-on-write: fire iterates a snapshot, so a listener may add or remove listeners while
     * told; one added then is not called in that pass.
     */
    private final List<Listener> myListeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull Listener listener) {
      myListeners.add(listener);
    }

    public void removeListener(@NotNull Listener listener) {
      myListeners.remove(listener);
    }

    public void fire() {
      // Listeners are called in the order they were added; one that throws stops the rest.
      for (Listener listener : myListeners) listener.changed();
    }
  }
}
