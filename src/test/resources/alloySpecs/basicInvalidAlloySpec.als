sig A { f: A
sig B {}
