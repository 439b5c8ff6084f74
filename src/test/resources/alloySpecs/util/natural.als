module util/natural

private open util/ordering[Natural] as ord

sig Natural {}
one sig Zero in Natural {}

fact { Zero = ord/first }

fun inc[n: Natural]: lone Natural { ord/next[n] }
fun dec[n: Natural]: lone Natural { ord/prev[n] }
pred lt[a, b: Natural] { a in ord/prevs[b] }
pred lte[a, b: Natural] { a = b or lt[a, b] }
pred gt[a, b: Natural] { a not in ord/prevs[b] + b }
fun largestOf[ns: set Natural]: lone Natural { ord/max[ns] }

zeroIsLeast: check { all n: Natural | lte[Zero, n] } for 5 Natural
