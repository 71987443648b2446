package az.myapps.monde;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
