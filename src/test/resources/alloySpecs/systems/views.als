module systems/views

sig Obj {}
sig State { elems: set Obj, view: Obj -> Obj }

fun restrict[s: State]: Obj -> Obj { s.elems <: s.view :> s.elems }
pred update[s, s2: State, o, p: Obj] { s2.view = s.view ++ o -> p and s2.elems = s.elems }
pred consistent[s: State] { s.view in s.elems -> s.elems }

assert keeps { all s, s2: State, o, p: Obj | consistent[s] && update[s, s2, o, p] && o + p in s.elems => consistent[s2] }
check keeps for 3
