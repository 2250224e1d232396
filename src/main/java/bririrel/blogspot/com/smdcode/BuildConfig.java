package bririrel.blogspot.com.smdcode;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
