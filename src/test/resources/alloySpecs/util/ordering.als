module util/ordering[exactly elem]

private one sig Chain { start, stop: lone elem, link: elem -> lone elem }

fact chainShape {
  some elem => (one Chain.start and one Chain.stop) else (no Chain.start and no Chain.stop)
  no Chain.link.(Chain.start)
  no (Chain.stop).(Chain.link)
  elem in Chain.start.*(Chain.link)
  pred/totalOrder[elem, Chain.start, Chain.link]
}

fun first: lone elem { Chain.start }
fun last: lone elem { Chain.stop }
fun next: elem -> elem { Chain.link }
fun prev: elem -> elem { ~(Chain.link) }
fun nexts[e: elem]: set elem { e.^(Chain.link) }
fun prevs[e: elem]: set elem { e.^(~(Chain.link)) }
pred lt[a, b: elem] { a in prevs[b] }
fun max[es: set elem]: lone elem { es - es.^(~(Chain.link)) }
fun min[es: set elem]: lone elem { es - es.^(Chain.link) }
