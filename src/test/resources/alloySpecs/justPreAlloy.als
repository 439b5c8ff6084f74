pre
