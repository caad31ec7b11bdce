package com.intellij.database.dialects.greenplum.model

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumDescriptionService

/**
 * How Greenplum's objects are described: as the PostgreSQL and Greenplum objects they share.
 */
class GPlumDescriptionService : PgGPlumDescriptionService<GPlumRoutine, GPlumDefType, GPlumTrigger, GPlumRole, GPlumAggregate>()
