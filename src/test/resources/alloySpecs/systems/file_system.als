module systems/file_system

abstract sig Node { parent: lone Dir }
sig File extends Node { size: Int }
sig Dir extends Node { entries: set Node }
one sig Root extends Dir {}

fact tree {
  no Root.parent
  all n: Node - Root | one n.parent
  all d: Dir | d.entries = parent.d
  no n: Node | n in n.^parent
}

fun usage[d: Dir]: Int { sum f: d.^entries & File | f.size }
pred move[n: Node, from, to: Dir] { n in from.entries and to !in n.*entries }

assert reachable { Node in Root.*entries }
check reachable for 5
run { some f: File | f.size > 2 } for 4 but 3 int
run { !no File }
