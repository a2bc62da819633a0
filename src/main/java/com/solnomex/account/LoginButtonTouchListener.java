/*
 * Gives touch feedback for the login screen's Google, Facebook, guest and account buttons. The
 * touched view is matched by id against each button in turn, and only ACTION_DOWN and ACTION_UP
 * change a color; any other view or action leaves colors as they are.
 */
package com.solnomex.account;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gives press feedback by swapping background colors. ACTION_DOWN sets the pressed color and
 * ACTION_UP restores the normal one.
 */
final class LoginButtonTouchListener
  implements View.OnTouchListener
{
  private final LoginActivity activity;

  LoginButtonTouchListener(LoginActivity loginActivity)
  {
    this.activity = loginActivity;
  }

  public final boolean onTouch(View v, MotionEvent event)
  {
    // Buttons are told apart only by id, so each branch relies on the four buttons having distinct
    // ids, and the first match wins.
    if (v.getId() == this.activity.googleButton.getId()) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        this.activity.googleButton.setBackgroundColor(Color.rgb(205, 38, 38));
      }
      if (event.getAction() == MotionEvent.ACTION_UP)
        this.activity.googleButton.setBackgroundColor(Color.rgb(227, 35, 24));
    }
    else
    {
      if (v.getId() == this.activity.facebookButton.getId()) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          this.activity.facebookButton.setBackgroundColor(Color.rgb(40, 63, 107));
        }
        if (event.getAction() == MotionEvent.ACTION_UP)
          this.activity.facebookButton.setBackgroundColor(Color.rgb(76, 117, 205));
      }
      else
      {
        if (v.getId() == this.activity.guestButton.getId()) {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.guestButton.setBackgroundColor(Color.rgb(238, 233, 233));
          }
          if (event.getAction() == MotionEvent.ACTION_UP)
            this.activity.guestButton.setBackgroundColor(Color.rgb(239, 239, 239));
        }
        else
        {
          if (v.getId() == this.activity.accountButton.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              this.activity.accountButton.setBackgroundColor(Color.rgb(255, 165, 0));
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
              this.activity.accountButton.setBackgroundColor(Color.rgb(255, 201, 59));
          }
        }
      }
    }
    // Returning false leaves the event unconsumed, so the view still runs its own touch handling
    // and the OnClickListener on the same buttons still receives the click.
    return false;
  }
}
