module examples/case_studies/INSLabel

sig Attribute {}
sig Value {}
one sig Any extends Value {}
sig Label { attr: Attribute, val: Value, children: set Label }

fact { no l: Label | l in l.^children }
fact roots { lone l: Label | no children.l
  one v: Value | v = Any }

pred conforms[q, a: Label] {
  q.attr = a.attr
  q.val = Any or q.val = a.val
  all c: q.children | some d: a.children | c.attr = d.attr
}
run conforms for 3
