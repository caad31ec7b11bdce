-- What Derby's catalog (the SYS schema) tells beyond the driver's metadata, read by DerbyIntroQueries.

---- RetrieveSequences ----
select q.sequencename as sequence_name, q.startvalue as start_value, q.minimumvalue as min_value,
       q.maximumvalue as max_value, q.increment as inc_value, case when q.cycleoption = 'Y' then 1 else 0 end as is_cycled
from sys.syssequences q
join sys.sysschemas s on s.schemaid = q.schemaid
where s.schemaname = :schema_name
order by q.sequencename

---- RetrieveTriggers ----
-- firing time B(efore) or A(fter), event I(nsert), U(pdate) or D(elete), type R(ow) or S(tatement); the catalog keeps the
-- trigger's action alone: its statement is made of the action and what the catalog tells around it. The columns an update
-- fires on it keeps by number ("(2,3)"): such a trigger comes as a row per column, each with its piece of the statement
select g.trigger_name, g.table_name, g.timing, g.events, g.orientation,
       case when locate(',' || trim(char(c.columnnumber)) || ',', g.numbers) > 1 then ', "' || c.columnname || '"'
            else g.head || coalesce(' of "' || c.columnname || '"', '') end
       || case when locate(',' || trim(char(c.columnnumber)) || ',', g.numbers) + length(trim(char(c.columnnumber))) + 1
                    < length(g.numbers) then '' else g.tail end as source_text
from (select g.triggername as trigger_name, t.tablename as table_name, g.firingtime as timing, g.event as events,
             g.type as orientation, g.tableid,
             ',' || substr(cast(g.referencedcolumns as varchar(4000)), 2,
                           length(cast(g.referencedcolumns as varchar(4000))) - 2) || ',' as numbers,
             'create trigger "' || g.triggername || '" ' || case g.firingtime when 'B' then 'no cascade before' else 'after' end
             || case g.event when 'I' then ' insert' when 'U' then ' update' else ' delete' end as head,
             ' on "' || t.tablename || '"'
             || case when g.referencingold or g.referencingnew then ' referencing' else '' end
             || case when g.referencingold then ' old' || case g.type when 'S' then ' table' else '' end || ' as ' || g.oldreferencingname else '' end
             || case when g.referencingnew then ' new' || case g.type when 'S' then ' table' else '' end || ' as ' || g.newreferencingname else '' end
             || case g.type when 'S' then ' for each statement' else ' for each row' end
             || coalesce(' when (' || g.whenclausetext || ')', '') || ' ' || g.triggerdefinition as tail
      from sys.systriggers g
      join sys.systables t on t.tableid = g.tableid
      join sys.sysschemas s on s.schemaid = g.schemaid
      where s.schemaname = :schema_name) g
left join sys.syscolumns c on c.referenceid = g.tableid and locate(',' || trim(char(c.columnnumber)) || ',', g.numbers) > 0
order by g.table_name, g.trigger_name, c.columnnumber

---- RetrieveViewSources ----
select t.tablename as name, v.viewdefinition as source_text
from sys.sysviews v
join sys.systables t on t.tableid = v.tableid
join sys.sysschemas s on s.schemaid = t.schemaid
where s.schemaname = :schema_name

---- RetrieveKeyIndices ----
-- the index that holds a key or a foreign key (Derby makes one for each and names it itself)
select t.tablename as table_name, c.constraintname as key_name, g.conglomeratename as index_name
from sys.sysconstraints c
join (select constraintid, conglomerateid from sys.syskeys
      union all select constraintid, conglomerateid from sys.sysforeignkeys) k on k.constraintid = c.constraintid
join sys.sysconglomerates g on g.conglomerateid = k.conglomerateid
join sys.systables t on t.tableid = c.tableid
join sys.sysschemas s on s.schemaid = c.schemaid
where s.schemaname = :schema_name
