-- The catalog queries of MariaDB alone, read by MariaIntroQueries.

---- RetrieveCheckConstraintsInfo ----
select constraint_name, table_name, check_clause
from information_schema.check_constraints
where constraint_schema = :schema_name
order by table_name, constraint_name
