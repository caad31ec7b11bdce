package com.intellij.database.schemaEditor.model.build;

/**
 * Base of the fluent builders of the schema editor's model: Self is the concrete builder, which chained calls return.
 */
public abstract class DeBuilderBase<Self extends DeBuilderBase<?>> {
  @SuppressWarnings("unchecked")
  protected Self self() {
    // Unchecked: holds only when Self is the concrete builder class itself.
    return (Self)this;
  }
}
