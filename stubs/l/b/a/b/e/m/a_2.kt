// Stands in for the size class of Play services, whose camera source needs a phone's Play services.
package l.b.a.b.e.m

/** A size: a is the width, b the height. */
class a_2(val a: Int, val b: Int)
