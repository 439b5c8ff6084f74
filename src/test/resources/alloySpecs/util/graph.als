module util/graph[node]

pred noSelfLoops[r: node -> node] { no iden & r }
pred undirected[r: node -> node] { r = ~r }
pred acyclic[r: node -> node] { all n: node | n !in n.^r }
pred connected[r: node -> node] { all disj a, b: node | b in a.^(r + ~r) }
pred rootedAt[r: node -> node, root: node] { node in root.*r }
fun roots[r: node -> node]: set node { node - node.r }
fun leaves[r: node -> node]: set node { node - r.node }
pred tree[r: node -> node] { acyclic[r] and lone roots[r] and all n: node | lone r.n }
