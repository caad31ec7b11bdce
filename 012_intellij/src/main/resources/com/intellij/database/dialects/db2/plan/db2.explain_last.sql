with last_explain (explain_time) as (
  select max(explain_time) from explain_instance where explain_requester = current user
)
select o.operator_id,
       (select min(s.target_id) from explain_stream s
         where s.explain_time = o.explain_time and s.explain_level = o.explain_level and s.stmtno = o.stmtno and s.sectno = o.sectno
           and s.source_type = 'O' and s.source_id = o.operator_id and s.target_type = 'O') as parent_id,
       o.operator_type,
       (select min(rtrim(d.object_schema) || '.' || d.object_name) from explain_stream d
         where d.explain_time = o.explain_time and d.explain_level = o.explain_level and d.stmtno = o.stmtno and d.sectno = o.sectno
           and d.source_type = 'D' and d.target_type = 'O' and d.target_id = o.operator_id) as object_name,
       (select min(s.stream_count) from explain_stream s
         where s.explain_time = o.explain_time and s.explain_level = o.explain_level and s.stmtno = o.stmtno and s.sectno = o.sectno
           and s.source_type = 'O' and s.source_id = o.operator_id) as stream_count,
       o.total_cost,
       o.first_row_cost
  from explain_operator o, last_explain l
 where o.explain_time = l.explain_time
   and o.explain_level = 'P'
   and o.explain_requester = current user
 order by o.operator_id
