-- What Derby's catalog (the SYS schema) tells beyond the driver's metadata, read by DerbyIntroQueries.

---- RetrieveSequences ----
select q.sequencename as sequence_name, q.startvalue as start_value, q.minimumvalue as min_value,
       q.maximumvalue as max_value, q.increment as inc_value, case when q.cycleoption = 'Y' then 1 else 0 end as is_cycled
from sys.syssequences q
join sys.sysschemas s on s.schemaid = q.schemaid
where s.schemaname = :schema_name
order by q.sequencename

---- RetrieveTriggers ----
-- firing time B(efore) or A(fter), event I(nsert), U(pdate) or D(elete), type R(ow) or S(tatement)
select g.triggername as trigger_name, t.tablename as table_name, g.firingtime as timing, g.event as events,
       g.type as orientation, g.triggerdefinition as source_text
from sys.systriggers g
join sys.systables t on t.tableid = g.tableid
join sys.sysschemas s on s.schemaid = g.schemaid
where s.schemaname = :schema_name
order by t.tablename, g.triggername

---- RetrieveViewSources ----
select t.tablename as name, v.viewdefinition as source_text
from sys.sysviews v
join sys.systables t on t.tableid = v.tableid
join sys.sysschemas s on s.schemaid = t.schemaid
where s.schemaname = :schema_name
