sig Node { edges: set Node }

fact noSelfLoops { all n: Node | n !in n.edges }

pred connected[a, b: Node] { b in a.^edges }

assert symmetric { all a, b: Node | connected[a, b] => connected[b, a] }

run connected for 3
check symmetric for 3
