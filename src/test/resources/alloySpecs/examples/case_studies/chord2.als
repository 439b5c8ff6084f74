module examples/case_studies/chord2

sig Key {}
sig Node { key: Key, next: Node, prev: Node } { @next != none or this = next }

fact links { next = ~prev and all n: Node | Node = n.*next }

pred responsible[n: Node, k: Key] { k = n.key or k !in Node.key }
fun owners[k: Key]: set Node { { n: Node | responsible[n, k] } }

assert unique { all k: Key | lone owners[k] }
check unique for 3 but 2 Key
