module chordUtil

sig Key {}

sig Id {
	next: lone Id
}

fact idsAreOrdered {
	no i: Id | i in i.^next
}

pred precedes[a: Id, b: Id] {
	b in a.^next
}

fun firstAfter[a: Id]: lone Id {
	a.next
}
