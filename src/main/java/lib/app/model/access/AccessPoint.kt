package lib.app.model.access

import java.util.BitSet

/**
 * A door reader as keys see it: its flags say which key types (accessPointType bits) it takes.
 */
class AccessPoint(val flags: AccessPointFlags = AccessPointFlags()) {
    class AccessPointFlags {
        /**
         * Starts with every bit clear.
         */
        val bits = BitSet()
    }
}
