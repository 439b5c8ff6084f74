module examples/case_studies/chordbugmodel

sig Node { succ: lone Node, live: set Node }

-- the flawed join lets a node point to a dead successor
pred join[n, s: Node] { n.succ = s }
pred stabilized { all n: Node | some n.succ && n.succ in n.live }

assert noDangling { all n: Node | join[n, n.succ] implies stabilized }
bug: check noDangling for 3 expect 1
