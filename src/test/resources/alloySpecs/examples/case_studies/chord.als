module examples/case_studies/chord

open util/ordering[Id] as ids

sig Id {}
sig Node { id: one Id, succ: one Node, finger: Id -> lone Node }

fact ring { all n: Node | Node in n.^succ }
fact uniqueIds { all disj a, b: Node | a.id != b.id }

pred between[a, x, b: Id] {
  ids/lt[a, b] => (ids/lt[a, x] && ids/lt[x, b]) else (ids/lt[a, x] || ids/lt[x, b])
}
fun lookup[n: Node, k: Id]: lone Node { { m: Node | between[n.id, k, m.id] } }

run { #Node > 2 } for 4
