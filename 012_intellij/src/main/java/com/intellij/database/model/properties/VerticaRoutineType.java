package com.intellij.database.model.properties;

/**
 * The sort of a Vertica routine.
 */
public enum VerticaRoutineType {
  FUNCTION, PROCEDURE, AGGREGATE, ANALYTIC, TRANSFORM, SOURCE, FILTER, PARSER
}
