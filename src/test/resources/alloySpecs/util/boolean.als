module util/boolean

abstract sig Bool {}
one sig True, False extends Bool {}

pred isTrue[b: Bool] { b in True }
pred isFalse[b: Bool] { b in False }
fun Not[b: Bool]: one Bool { Bool - b }
fun And[a, b: Bool]: one Bool { (a + b) in True => True else False }
fun Or[a, b: Bool]: one Bool { True in a + b implies True else False }
fun Xor[a, b: Bool]: one Bool { a != b => True else False }

assert deMorgan { all a, b: Bool | Not[And[a, b]] = Or[Not[a], Not[b]] }
check deMorgan
