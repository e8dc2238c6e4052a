/*
 * Saves a power correction value through Api, then mirrors it into the view model's
 * powerCorrectionLevel.
 */
package app.access

import org.lansaria.Api

class PowerCorrectionSetter(val viewModel: AccessViewModel, val powerCorrection: Int) {
    fun setPowerCorrection() {
        Api.setPowerCorrection(viewModel.context, powerCorrection)
        viewModel.powerCorrectionLevel.value = powerCorrection
    }
}
