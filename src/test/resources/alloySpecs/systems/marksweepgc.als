module systems/marksweepgc

sig Obj { refs: set Obj }
one sig Heap { roots: set Obj, live, marked: set Obj }

fun reach: set Obj { Heap.roots.*refs }
pred mark { Heap.marked = reach }
pred sweep { Heap.live = Heap.marked }
pred garbage[o: Obj] { o !in reach && o not in Heap.roots }

assert safe { mark && sweep => reach in Heap.live }
check safe for 4 expect 0
