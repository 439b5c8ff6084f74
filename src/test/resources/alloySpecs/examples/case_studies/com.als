module examples/case_studies/com

sig IID {}
sig Interface { iid: IID, qi: IID -> lone Interface, owner: Component }
sig Component { ifaces: set Interface, aggregates: set Component }
lone sig Registry { map: IID some->lone Interface, backs: Interface lone->one Component }
private sig Hidden in Interface + Component {}
some sig Live in Component {}

fact { all c: Component | c.ifaces = owner.c }
fact identity { all i: Interface | i.qi[i.iid] = i }
fact symmetric { all i, j: Interface | j in IID.(i.qi) => i in IID.(j.qi) }

assert sameOwner { all i: Interface | IID.(i.qi).owner in i.owner + i.owner.^aggregates }
check sameOwner for 3 but exactly 1 Component
