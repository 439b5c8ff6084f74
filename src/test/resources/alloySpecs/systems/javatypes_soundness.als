module systems/javatypes_soundness

abstract sig Type { super: lone Class }
sig Class extends Type {}
sig Interface extends Type { implementors: set Class }
abstract sig Value {}
one sig Null extends Value {}
sig Obj extends Value { dynType: Class }
sig Var { declared: Type, holds: lone Value }

fact noCycles { no c: Class | c in c.^super }

fun subtypes[t: Type]: set Type { t + (^super).t + (t <: Interface).implementors.*~super }
pred sound { all v: Var | v.holds in Null or v.holds.dynType in subtypes[v.declared] }
pred assign[v: Var, x: Value] { x in Null + (Obj <: dynType).(subtypes[v.declared]) }

assert typesafe { sound }
check typesafe for 4 but exactly 2 Class expect 0
