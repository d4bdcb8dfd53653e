/*
 * Names the keys of object values: blood pressure, oximetry, environmental readings, x, y, z axes
 * and a timestamp, each spelled as its constant.
 */
package com.pelvonia.hawking.model

enum class ObjectValueKey {
    barometricPressure,
    bodyMovement,
    co2,
    cuffFit,
    diastolic,
    discomfortIndex,
    heatstrokeRiskFactor,
    humidity,
    irregularPulse,
    light,
    meanArterialPressure,
    measurementPosition,
    perfusionIndex,
    pulseRate,
    soundNoise,
    spo2,
    systolic,
    temperature,
    timestamp,
    uvIndex,
    x,
    y,
    z
}
