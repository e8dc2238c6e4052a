/*
 * Registers Koin factories, so each lookup builds a new BarcodeScanner and a new b from the
 * injected Context.
 */
package app.di

import android.content.Context
import app.qr.detect.BarcodeScanner
import l.b.a.b.i.l.h4
import l.b.a.b.i.l.o2
import l.b.a.b.o.d.b
import org.koin.dsl.module

val apiModule = module {
    factory<BarcodeScanner> { BarcodeScanner(get()) }

    factory<b> {
        val options = o2()
        options.a = 256
        b(h4(get<Context>(), options), null)
    }
}
