module util/ternary

fun dom3[r: univ -> univ -> univ]: set univ { r.univ.univ }
fun mid3[r: univ -> univ -> univ]: set univ { univ.r.univ }
fun ran3[r: univ -> univ -> univ]: set univ { univ.univ.r }
fun flip12[r: univ -> univ -> univ]: univ -> univ -> univ { { x, y, z: univ | y -> x -> z in r } }
fun drop3[r: univ -> univ -> univ]: univ -> univ { { x, y: univ | some z: univ | x -> y -> z in r } }
