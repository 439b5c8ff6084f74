sig A {}
fact { #A < 99999999999 }
