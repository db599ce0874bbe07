/*
 * Every 100 ms, while no utterance plays, refreshes the result text and speaks one item, using
 * reviewTotal as a shared cursor: each word takes two ticks, one for the word and one for its
 * meaning, wrong words before correct ones when both are shown. It cancels itself once every
 * listed word has had both turns.
 */
package com.solnerix.wordmaster

import android.os.CountDownTimer

import com.google.android.material.textview.MaterialTextView

import kotlin.jvm.internal.Ref

/**
 * Reads the reviewed words and their meanings aloud one at a time while the result text is shown.
 */
class HintTimer(
  private val view: MaterialTextView, private val activity: MelmeNoActivity, private val state: Ref.IntRef
) :
  CountDownTimer(100000, 100) {


  override fun onTick(millisUntilFinished: Long) {
    // With sound off the count is set to 10 before the text is built, and the timer stops without
    // speaking anything.
    if (!MelmeNoActivity.soundEnabled) {
      MelmeNoActivity.reviewTotal = 10;
      view.text = activity.buildResultText()
      view.scrollTo(0, 0)
      this.cancel()
    } else
      if (MelmeNoActivity.speechAvailable && MelmeNoActivity.SpeechHelper.tts().isSpeaking) {
        // Wait until the current utterance has finished.
      } else {
        view.setText(
          activity.buildResultText()
        )
        // next is the word index; whether reviewTotal's parity equals state.element decides if
        // this tick speaks the word or its meaning.
        var next = MelmeNoActivity.reviewTotal / 2

        // Example with 2 wrong, 1 correct, state 0 and the count starting at 0: counts 0 to 3
        // speak the wrong words and meanings, 4 and 5 the correct one (index 4/2-2=0), and count 6
        // cancels.
        if (MelmeNoActivity.showWrongAnswers and MelmeNoActivity.showCorrectAnswers) {
          if ((MelmeNoActivity.wrongWords.size + MelmeNoActivity.correctWords.size) * 2 <= MelmeNoActivity.reviewTotal) {
            this.cancel()
          } else {
            if (next >= MelmeNoActivity.wrongWords.size) {
              next -= MelmeNoActivity.wrongWords.size
              if ((MelmeNoActivity.reviewTotal % 2) == state.element) {
                MelmeNoActivity.SpeechHelper.speak(MelmeNoActivity.correctWords[next], false)
              } else {
                MelmeNoActivity.SpeechHelper.speak(MelmeNoActivity.correctMeanings[next], true)
              }
            } else {
              if ((MelmeNoActivity.reviewTotal % 2) == state.element) {
                MelmeNoActivity.SpeechHelper.speak(MelmeNoActivity.wrongWords[next], false)
              } else {
                MelmeNoActivity.SpeechHelper.speak(MelmeNoActivity.wrongMeanings[next], true)
              }
            }

          }
        } else {
          // With neither list shown, nothing is spoken or cancelled and the count rises each tick
          // until the timer runs out.
          if (MelmeNoActivity.showWrongAnswers == false) {
            if (MelmeNoActivity.showCorrectAnswers) {
              if (MelmeNoActivity.correctWords.size * 2 <= MelmeNoActivity.reviewTotal) {
                this.cancel()
              } else {
                if ((MelmeNoActivity.reviewTotal % 2) == state.element) {
                  MelmeNoActivity.SpeechHelper.speak(MelmeNoActivity.correctWords[next], false)
                } else {
                  MelmeNoActivity.SpeechHelper.speak(MelmeNoActivity.correctMeanings[next], true)
                }
              }
            }
          } else {
            if (MelmeNoActivity.wrongWords.size * 2 <= MelmeNoActivity.reviewTotal) {
              this.cancel()
            } else {
              if ((MelmeNoActivity.reviewTotal % 2) == state.element) {
                MelmeNoActivity.SpeechHelper.speak(MelmeNoActivity.wrongWords[next], false)
              } else {
                MelmeNoActivity.SpeechHelper.speak(MelmeNoActivity.wrongMeanings[next], true)
              }
            }
          }
        }

        // Runs after a cancel too, so the count ends one above the stopping value.
        MelmeNoActivity.reviewTotal++
      }
  }

  override fun onFinish() {

  }
}
