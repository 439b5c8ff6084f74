module examples/case_studies/ins

sig Name {}
sig Record { name: Name, addr: String, ttl: Int }
one sig Directory { entries: set Record }

fun resolve[n: Name]: set String { (Directory.entries & name.n).addr }
pred fresh[r: Record] { r.ttl > 0 }
pred distinct[a, b: Record] { disj[a.name, b.name] iff not a = b }
fun ttlOf[r: Record]: int { int[r.ttl] }
pred register[r: Record] { fresh[r] && r in Directory.entries }

run { some n: Name | #resolve[n] = 1 and "x" !in resolve[n] } for 3
