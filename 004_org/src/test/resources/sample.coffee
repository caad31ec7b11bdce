# comment
square = (x) -> x * x
class Animal extends Base
  constructor: (@name) ->
  move: (meters) =>
    alert @name + " moved #{meters + {a: 1}.a}m and #{x}"
re = /ab+c/gi
half = total / 2 / count
sql = """
  SELECT * FROM t WHERE id = #{id}
"""
raw = '''it's'''
a = b?.c ? d
if a is b and not c then @x.for = yes
###
block
###
`var js = 1;`
heregex = ///^ \d+ #{x} ///g
