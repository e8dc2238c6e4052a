package app.key.model

import l.b.a.b.o.a_2

// The camera is only checked for null, not kept.
class CameraReadyState(camera: a_2) : ScanState()
