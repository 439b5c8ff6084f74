module systems/lists

sig Elem {}
sig Cell { val: one Elem, nxt: lone Cell }
sig List { head: lone Cell }
sig Pool { free, used: disj set Cell }

fun cells[l: List]: set Cell { l.head.*nxt }
pred acyclic[l: List] { no c: cells[l] | c in c.^nxt }
pred contains[l: List, e: Elem] { e in cells[l].val }
fun len[l: List]: Int { #cells[l] }
pred sameElems[a, b: List] { cells[a].val = cells[b].val }
pred prepend[l, l2: List, c: Cell] { c.nxt = l.head and l2.head = c }

run { some l: List | acyclic[l] and len[l] = 2 } for 3
