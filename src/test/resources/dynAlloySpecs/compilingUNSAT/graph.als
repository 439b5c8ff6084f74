sig Node { edges: set Node }

fact acyclic { all n: Node | n !in n.^edges }

assert noSelfLoops { no n: Node | n in n.edges }

check noSelfLoops for 4
run { some n: Node | n in n.edges } for 3
