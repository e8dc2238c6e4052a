// Stands in for the barcode result of Play services' vision API, which needs a phone's Play services.
package l.b.a.b.o.d

/** A found barcode; l is its raw value. */
class a_2(val l: String)
