package com.google.android.play.core.client;

public final class R {

  private R() {
    // Intentionally empty.
  }

  public static final class style {

    private style() {
      // Intentionally empty.
    }

    public static final int Theme_PlayCore_Transparent = 2131820868;
  }
}
