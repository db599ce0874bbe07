/*
 * Runs a 10 s CountDownTimer ticking every 20 ms that blends the selected tile from (255,138,158)
 * to (230,230,230) during the first second, then hands control to showDayCheckpoint.
 */
package com.solnerix.wordmaster

import android.graphics.Color
import android.os.CountDownTimer

import com.google.android.material.textview.MaterialTextView

import kotlin.jvm.internal.Ref

/**
 * Fades the highlighted tile's background to grey, then moves on once speech has finished.
 */
class ColorFadeTimer(
  private val state: Ref.IntRef,
  private val tile0: MaterialTextView,
  private val tile1: MaterialTextView,
  private val tile2: MaterialTextView,
  private val tile3: MaterialTextView,
  private val tile4: MaterialTextView,
  private val start: Ref.LongRef,
  private val activity: MelmeNoActivity
) :
  CountDownTimer(10000, 20) {
  override fun onTick(millisUntilFinished: Long) {
    // t is 1 at 10000 ms and 0 from 9000 ms down; at 9500 both t and the smoothstep are 0.5,
    // giving colour (242,184,194).
    var t = (
        (millisUntilFinished.toFloat() - 8000f) / 2000f
        ) * 2f - 1f
    if(t < 0f){
      t=0f;
    }
    val smoothStep = 3 * t * t - 2 * t * t * t
    val red = (255 * smoothStep + 230 * (1 - smoothStep)).toInt()
    val green = (138 * smoothStep  + 230 * (1 - smoothStep)).toInt()
    val blue = (158 * smoothStep  + 230 * (1 - smoothStep)).toInt()
    val fadedColor = Color.argb(202, red, green, blue)
    if (state.element == 0) {
      tile0.setBackgroundColor(fadedColor)
    }
    if (state.element == 1) {
      tile1.setBackgroundColor(fadedColor)
    }
    if (state.element == 2) {
      tile2.setBackgroundColor(fadedColor)
    }
    if (state.element == 3) {
      tile3.setBackgroundColor(fadedColor)
    }
    if (state.element == 4) {
      tile4.setBackgroundColor(fadedColor)
    }
    tile0.invalidate()
    tile1.invalidate()
    tile2.invalidate()
    tile3.invalidate()
    tile4.invalidate()

    // start must be 0 at launch; it keeps the first tick on which no speech is playing.
    if (start.element == 0L) {
      if (!(MelmeNoActivity.speechAvailable && MelmeNoActivity.SpeechHelper.tts().isSpeaking)) {
        start.element = millisUntilFinished;
      }
    }
    // Example: if speech stops at 9500 the first tick below 8000 fires; stopping at 6000 waits
    // until below 5000. If start stays 0, onFinish fires instead.
    if (millisUntilFinished < 8000 && start.element - millisUntilFinished > 1000) {
      activity.showDayCheckpoint()
      this.cancel()
    }
  }

  override fun onFinish() {

    activity.showDayCheckpoint()

  }

}
