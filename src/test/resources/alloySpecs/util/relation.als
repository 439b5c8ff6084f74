module util/relation

pred total[r: univ -> univ, s: set univ] { all x: s | some x.r }
pred functional[r: univ -> univ, s: set univ] { all x: s | lone x.r }
pred injective[r: univ -> univ, s: set univ] { all x: s | lone r.x }
pred reflexive[r: univ -> univ, s: set univ] { s <: iden in r }
pred symmetric[r: univ -> univ] { ~r in r }
pred transitive[r: univ -> univ] { r.r in r }
pred antisymmetric[r: univ -> univ] { ~r & r in iden }
fun dom[r: univ -> univ]: set univ { r.univ }
fun ran[r: univ -> univ]: set univ { univ.r }
pred partialOrder[r: univ -> univ, s: set univ] {
  reflexive[r, s] && antisymmetric[r] && transitive[r]
}
