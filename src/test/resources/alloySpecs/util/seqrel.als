module util/seqrel[elem]

private open util/integer as ints

pred isSeq[s: Int -> elem] {
  all i: s.elem | i >= 0 and (i = 0 or fun/sub[i, 1] in s.elem) and one i.s
}
fun len[s: Int -> elem]: Int { #s }
fun at[s: Int -> elem, i: Int]: lone elem { i.s }
fun lastIdx[s: Int -> elem]: Int { fun/sub[#s, 1] }
fun append[s: Int -> elem, e: elem]: Int -> elem { s + (#s) -> e }
pred hasDups[s: Int -> elem] { some disj i, j: s.elem | i.s = j.s }
fun elems[s: Int -> elem]: set elem { Int.s }
