/*
 * When run and a.c.get() is true, calls b() and then passes a no-SMS message to a(...).
 */
package com.sinch.verification.a.f;

final class c implements Runnable {
  private b_2 a;

  c(b_2 interceptor) {
    a = interceptor;
  }

  @Override
  public final void run() {
    if (a.c.get()) {
      a.b();
      a.a("Did not receive sms.");
    }
  }
}
