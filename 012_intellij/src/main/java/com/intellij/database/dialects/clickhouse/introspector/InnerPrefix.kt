/*
 * Name prefix of the inner tables that the introspector maps onto materialized views.
 */
package com.intellij.database.dialects.clickhouse.introspector

const val inner_prefix = ".inner."
