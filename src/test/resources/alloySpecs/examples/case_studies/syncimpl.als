module examples/case_studies/syncimpl

open examples/case_studies/sync

sig Log { entries: seq Path }

pred replay[l: Log, a, b: Replica] {
  all p: Path | p in l.entries[Int] => p.(b.files) = p.(a.files) else p.(b.files) = p.(b.files)
}
fun pending[l: Log]: set Path { Int.(l.entries) }

run replay for 3 but 3 seq
