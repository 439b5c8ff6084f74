module examples/case_studies/iolus

sig Key {}
sig Member {}
sig Group { members: set Member, key: one Key, parent: lone Group }
sig Agent { group: one Group, knows: set Key }

fact { all g: Group | g !in g.^parent }
fact agents { all a: Agent | a.group.key in a.knows }

pred rekey[g: Group, k: Key] { k !in Agent.knows - (group.g).knows }
assert secret { all g: Group, m: Member | m !in g.members => g.key !in (group.g).knows - Agent.knows }
check secret for 3
