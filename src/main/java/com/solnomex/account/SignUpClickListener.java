/*
 * Dispatches clicks on the sign-up screen by view id. The phone and email tabs move the pager to
 * page 0 or 1, but only while sending is false, so the page stays put during a code countdown. The
 * close button finishes the screen for guests (guestFlag "1") and otherwise returns to
 * BindLoginActivity. The code and next-step buttons hand off to static SignUpActivity helpers,
 * with 1 meaning phone and 2 meaning email.
 */
package com.solnomex.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ml.searchview.SearchCountry;
import com.ml.utils.ResourceHelper;

final class SignUpClickListener
  implements View.OnClickListener
{
  final SignUpActivity activity;

  SignUpClickListener(SignUpActivity signUpActivity)
  {
    this.activity = signUpActivity;
  }

  public final void onClick(View v)
  {
    if ((v.getId() == this.activity.phoneTab.getId())) {
      if ((this.activity.sending))
        return;
      this.activity.pager.setCurrentItem(0);
    } else {
      if ((v.getId() == this.activity.emailTab.getId())) {
        if ((this.activity.sending))
          return;

        this.activity.pager.setCurrentItem(1);
      }
      else if (v.getId() == this.activity.closeButton.getId()) {
        if ((this.activity.guestFlag != null) && (this.activity.guestFlag.equals("1")))
        {
          this.activity.finish();
        }
        else {
          Intent intent = new Intent(this.activity, BindLoginActivity.class);
          this.activity.startActivity(intent);
          this.activity.finish();
        }
      }
      else if (v.getId() == this.activity.agreementButton.getId()) {
        // The agreement button flips agreed. Turning it off also swaps the drawable and opens
        // SearchCountry for a result, using request code 1 and type SignUp; turning it on only
        // swaps the drawable.
        if ((this.activity.agreed)) {
          this.activity.agreed = false;
          
          this.activity.agreementButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_zdk_pre"));

          Intent intent = new Intent(this.activity, SearchCountry.class);
          Bundle bundle = new Bundle();
          bundle.putString("type", "SignUp");
          intent.putExtras(bundle);
          this.activity.startActivityForResult(intent, 1);
        } else {
          this.activity.agreed = true;
          this.activity.agreementButton.setBackgroundResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.hw_yy_bind_zdk"));
        }
      }
      else if (v.getId() == this.activity.phoneVcodeButton.getId()) {
        // accountType is set before sendVcode runs: 1 from the phone code button, 2 from the
        // email one.
        this.activity.accountType = 1;
        SignUpActivity.sendVcode(this.activity);
      }
      else if (v.getId() == this.activity.nextStepButton.getId()) {
        SignUpActivity.verifyVcode(this.activity, 1);
      }
      else if (v.getId() == this.activity.emailVcodeButton.getId()) {
        this.activity.accountType = 2;
        SignUpActivity.sendVcode(this.activity);
      }
      else if (v.getId() == this.activity.emailNextStepButton.getId()) {
        SignUpActivity.verifyVcode(this.activity, 2);
      }
    }
  }
}
