package com.hy.lxlhmv.quick;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
