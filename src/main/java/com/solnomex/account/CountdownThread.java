/*
 * Runs a per-second countdown off the main thread, posting each remaining value to the sign-up
 * activity as message 14 and keeping its sending flag true until the count reaches 0.
 */
package com.solnomex.account;

import android.os.SystemClock;

 final class CountdownThread extends Thread
{
  private final int seconds;
  private final SignUpActivity activity;

  CountdownThread(SignUpActivity signUpActivity, int seconds)
  {
    this.activity = signUpActivity;
    this.seconds = seconds;
  }

  public final void run()
  {
    this.activity.countdownSeconds = this.seconds;
    this.activity.sending = true;
    while (this.activity.countdownSeconds > 0) {
    	// The value drops before each post, so a start of 60 posts 59 down to 0.
    	this.activity.countdownSeconds -= 1;
      this.activity.postMessage(14, Integer.toString(this.activity.countdownSeconds));
      SystemClock.sleep(1000L);
    }
    this.activity.sending = false;
  }
}
