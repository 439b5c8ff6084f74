module examples/case_studies/firewire

open util/ordering[Step] as steps

sig Step {}
sig Port { node: one Dev, peer: one Port }
sig Dev { leader: set Step }
enum Msg { Req, Ack }
sig Queue { port: Port, msgs: Step -> lone Msg }

fact { peer = ~peer and no iden & peer }

pred elected[t: Step] { one leader.t }
fact oneLeader { all t: Step | lone leader.t }

run { some t: Step | elected[t] } for 3 but 4 Step
