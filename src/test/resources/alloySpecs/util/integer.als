module util/integer

-- Integer helpers over the builtin arithmetic.
fun plus[a, b: Int]: Int { fun/add[a, b] }
fun minus[a, b: Int]: Int { fun/sub[a, b] }
fun times[a, b: Int]: Int { fun/mul[a, b] }
fun quot[a, b: Int]: Int { fun/div[a, b] }
fun modulo[a, b: Int]: Int { fun/rem[a, b] }
fun smallest: Int { fun/min }
fun largest: Int { fun/max }
fun successor: Int -> Int { fun/next }
fun double[n: Int]: Int { n << 1 }
fun half[n: Int]: Int { n >> 1 }
fun halfUnsigned[n: Int]: Int { n >>> 1 }
fun size[s: set univ]: Int { #s }
pred isZero[n: Int] { n = 0 }
pred positive[n: Int] { n > 0 }
pred within[n, lo, hi: Int] { n >= lo && n =< hi && lo <= hi }
pred differ[a, b: Int] { a != b and a not = b and a !< b or a !> b or a !<= b or a not >= b or a < b }

run { some n: Int | positive[n] and not isZero[n] } for 4 int
