sig A { f: set A }
fact { all a: A | a.f = }
