module util/sequniv

fun seqElems[s: seq/Int -> univ]: set univ { seq/Int.s }
pred wellFormed[s: seq/Int -> univ] {
  all i: s.univ | one i.s and (i = 0 or fun/sub[i, 1] in s.univ)
}
fun firstElem[s: seq/Int -> univ]: lone univ { 0.s }
fun lastIndex[s: seq/Int -> univ]: Int { fun/sub[#s, 1] }
fun rest[s: seq/Int -> univ]: seq/Int -> univ { { i: seq/Int, e: univ | fun/add[i, 1] -> e in s } }

sig Holder { items: seq Holder }
run { some h: Holder | #h.items > 1 } for 3 but 4 seq
