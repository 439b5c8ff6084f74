module util/time

open util/ordering[Tick] as clock

sig Tick {}
sig Light { on: set Tick }

pred init[t: Tick] { t = clock/first }
fun later[t: Tick]: set Tick { clock/nexts[t] }

fact flicker {
  all t: Tick - clock/last | let t2 = clock/next[t] | t in Light.on <=> t2 !in Light.on
}

run { some Light } for 3 but exactly 4 Tick
