package app.key.model

import camera.lib.core.view.source.Camera

// The camera is only checked for null, not kept.
class CameraReadyState(camera: Camera) : ScanState()
