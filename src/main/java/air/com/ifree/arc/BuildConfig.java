package air.com.ifree.arc;

public final class BuildConfig {
	  public static final boolean DEBUG = true;
}
