package app.ui

import app.dispatch.TaggedCallback

import android.app.Activity
import android.os.CancellationSignal
import android.util.Log
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl

import com.applovin.impl.l2_2
import com.applovin.impl.m0_2
import com.applovin.impl.n_2
import com.applovin.impl.o_2
import com.applovin.impl.sdk.l
import com.applovin.impl.t2
import com.applovin.impl.u2
import com.applovin.impl.u_2
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity
import com.norrania.studi.ui.more.MoreFragment

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.auth.FirebaseAuth
import com.verve.atom.sdk.Atom
import com.verve.atom.sdk.models.config.ConfigCohort
import com.verve.atom.sdk.models.config.Configuration
import com.verve.atom.sdk.rules.matchers.MlModelMatcher

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

// Holds the captured values for whichever callback interface gets invoked.
class MultiCallback(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?) :
  ActivityResultCallback<ActivityResult>, S1.f, OnFailureListener, com.applovin.impl.d_2.b_2, u2.a_2,
  UserMessagingPlatform.OnConsentFormLoadSuccessListener, com.applovin.impl.sdk.d_2.c_2, MlModelMatcher.MatchCallback {

  /**
   * The meaning of the four slots depends on which interface method is invoked; slots filled for a
   * different interface fail the casts here with ClassCastException.
   */
  override fun a(activity: Activity) {
    com.applovin.impl.l.b(first as t2?, second as n_2?, third as o_2?, fourth as l?, activity as MaxDebuggerAdUnitDetailActivity?)
  }

  override fun a(controller: l2_2, ad: t2) {
    com.applovin.impl.l.a(first as com.applovin.impl.l?, second as l?, third as n_2?, fourth as o_2?, controller, ad)
  }

  override fun a(ad: com.applovin.impl.sdk.ad.b_2, description: String) {
    com.applovin.impl.sdk.e_2.a(first as com.applovin.impl.sdk.e_2?, second as com.applovin.impl.sdk.e_2.a_2?,
      third as com.applovin.impl.sdk.d_2.a_2?, fourth as u_2?, ad, description)
  }

  /**
   * For this callback the slots must be the fragment followed by the name, email and status
   * TextViews, in that order.
   */
  override fun onActivityResult(result: ActivityResult) {
    val fragment = this.first as MoreFragment
    val nameTextView = this.second as TextView
    val emailTextView = this.third as TextView
    val statusTextView = this.fourth as TextView
    val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
    try {
      // A failed sign-in throws ApiException, which is only logged below; the views are left
      // unchanged.
      val signinAccount = task.getResult(ApiException::class.java)
      // The account must carry an ID token; without one this throws NullPointerException, which
      // the catch does not handle.
      val idToken = signinAccount.idToken!!
      val listener = SignInResultHandler(nameTextView, fragment, emailTextView, statusTextView)
      val cred = Q1.l(idToken, null)
      // The Firebase outcome is handled by SignInResultHandler through TaggedCallback variant 2,
      // which updates the same three views.
      FirebaseAuth.getInstance().signInWithCredential(cred).addOnCompleteListener(TaggedCallback(listener, 2))
    } catch (e: ApiException) {
      Log.e("AUTH", "Google sign-in failed", e)
    }
  }

  /**
   * The four slots are keys to executors resolved from the container; the last is cast to
   * ScheduledExecutorService.
   */
  override fun f(container: D0.h): Any {
    val firstExecutorKey = first as S1.q_2<*>?
    val secondExecutorKey = second as S1.q_2<*>?
    val thirdExecutorKey = third as S1.q_2<*>?
    val scheduledExecutorKey = fourth as S1.q_2<*>?
    return L1.e_2(
      container.a(D1.g::class.java) as D1.g?,
      container.c(a2.e_2::class.java),
      container.e(firstExecutorKey) as Executor?,
      container.e(secondExecutorKey) as Executor?,
      container.e(thirdExecutorKey) as Executor?,
      container.e(scheduledExecutorKey) as ScheduledExecutorService?
    )
  }

  override fun onConsentFormLoadSuccess(form: ConsentForm) {
    com.applovin.impl.privacy.cmp.a_2.e(first as com.applovin.impl.privacy.cmp.a_2?,
      second as com.applovin.impl.privacy.cmp.a_2.a_3?, third as FormError?, fourth as m0_2?, form)
  }

  override fun onFailure(exception: Exception) {
    CredentialProviderPlayServicesImpl.`$r8$lambda$DXdUqnt3NaHNieUz1yrHmEmv_IE`(first as CredentialProviderPlayServicesImpl?,
      second as CancellationSignal?, third as Executor?, fourth as CredentialManagerCallback<*, *>?, exception)
  }

  override fun onResult(matched: Boolean) {
    Atom.a(first as ConfigCohort?, second as List<*>?, third as CountDownLatch?, fourth as Configuration?, matched)
  }
}
