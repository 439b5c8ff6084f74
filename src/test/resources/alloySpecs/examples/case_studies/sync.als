module examples/case_studies/sync

sig Path {}
sig Content {}
sig Replica { files: Path -> lone Content }

pred synced[a, b: Replica] { a.files = b.files }
pred Replica.clean(p: Path) { no p.(this.files) }
fact { all r: Replica { let fs = r.files { fs in Path -> Content } } }
assert { all r: Replica | one r && r in Replica }
pred dirty[r, base: Replica, p: Path] { p.(r.files) != p.(base.files) }

assert idempotent { all a, b: Replica | synced[a, b] => synced[b, a] }
check idempotent for 3 Replica, 2 Path
