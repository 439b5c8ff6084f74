module util/sequence[elem]

open util/ordering[Index] as idx

sig Index {}
sig Seq { content: Index -> lone elem }

fact contiguous { all s: Seq, i: s.content.elem | idx/prevs[i] in s.content.elem }

fun head[s: Seq]: lone elem { (idx/first).(s.content) }
pred isEmpty[s: Seq] { no s.content }
fun size[s: Seq]: Int { #(s.content) }
pred includes[s: Seq, e: elem] { e in Index.(s.content) }
