package com.intellij.database.view.models;

import com.intellij.database.schemaEditor.model.DeColumn;
import com.intellij.database.schemaEditor.model.DeForeignKey;
import com.intellij.database.schemaEditor.model.DeIndex;
import com.intellij.database.schemaEditor.model.DeObject;
import com.intellij.database.schemaEditor.model.DeTable;
import com.intellij.database.schemaEditor.model.DeTableKey;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The editor models of a dialog's objects, one per object and model class: editors of the same object share it.
 */
public class EditorModelsCache {
  /**
   * Identity maps: equal but distinct objects get separate models, and one object may have one
   * model per model class.
   */
  private final Map<DeObject, Map<Class<?>, EditorModelBase<?>>> myModels = new IdentityHashMap<>();

  public <M extends EditorModelBase<?>> @NotNull M get(@NotNull DeObject object, @NotNull Class<M> modelClass) {
    Map<Class<?>, EditorModelBase<?>> models = myModels.computeIfAbsent(object, o -> new IdentityHashMap<>());
    EditorModelBase<?> model = models.get(modelClass);
    if (model == null) {
      model = create(object, modelClass);
      models.put(modelClass, model);
    }
    // The entry was stored under modelClass, so this cast matches what create returned for it.
    return modelClass.cast(model);
  }

  private @NotNull EditorModelBase<?> create(@NotNull DeObject object, @NotNull Class<?> modelClass) {
    // Only these five classes; if the object's type does not match the class, the cast throws
    // ClassCastException.
    if (modelClass == TableEditorModel.class) return new TableEditorModel((DeTable)object, this);
    if (modelClass == ColumnEditorModel.class) return new ColumnEditorModel((DeColumn)object, this);
    if (modelClass == TableKeyEditorModel.class) return new TableKeyEditorModel((DeTableKey)object, this);
    if (modelClass == IndexEditorModel.class) return new IndexEditorModel((DeIndex)object, this);
    if (modelClass == ForeignKeyEditorModel.class) return new ForeignKeyEditorModel((DeForeignKey)object, this);
    // Any other model class ends here, and nothing is stored in the cache.
    throw new IllegalArgumentException("No editor model " + modelClass.getSimpleName() + " of " + object);
  }
}
