/*
 * Task failure listener: on any exception it calls b(), sends a tagged error string through a.a.f,
 * then passes a registration-failure message to a(...).
 */
package com.sinch.verification.a.f;

final class d implements com.google.android.gms.g.d {
  private b_2 a;

  d(b_2 interceptor) {
    a = interceptor;
  }

  @Override
  public final void onFailure(Exception e) {
    a.b();
    a.a.f("SmsInterceptor", "Failure when initializing gms task: " + e);
    a.a("Did not register for sms retrieval properly.");
  }
}
