/*
 * Finishes the service screen when either its close button or its switch-login button is clicked;
 * clicks on any other view are ignored.
 */
package com.solnomex.account;

import android.view.View;

 final class ServiceClickListener
  implements View.OnClickListener
{
  private final ServiceActivity activity;

  ServiceClickListener(ServiceActivity serviceActivity)
  {
    this.activity = serviceActivity;
  }

  public final void onClick(View v)
  {
    if ((v.getId() == this.activity.closeButton.getId()) || (v.getId() == this.activity.switchLoginButton
      .getId()))
      this.activity.finish();
  }
}
