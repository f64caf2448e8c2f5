package bravilio.tv;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
