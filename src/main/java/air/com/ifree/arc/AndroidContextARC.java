/*
 * Gives the AIR runtime the table of native functions that ActionScript can invoke by name.
 */
package air.com.ifree.arc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AndroidContextARC extends FREContext {

	private static final String FUNCTION_ARC_INIT = "ARC_Init";
	private static final String FUNCTION_ARC_LOGIN = "ARC_login";
	private static final String FUNCTION_ARC_VIEW = "ARC_View";
	private static final String FUNCTION_ARC_LOGOUT = "ARC_logout";
	
	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map and new function objects are built on each call, so no state is shared through
		// this map; the shared SDK lives in AndroidARCFunInit.arc instead.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put( FUNCTION_ARC_INIT, new AndroidARCFunInit());
		functionMap.put(FUNCTION_ARC_LOGIN, new AndroidARCFunLogin());
		functionMap.put(FUNCTION_ARC_VIEW, new AndroidARCFunCenter());
		functionMap.put(FUNCTION_ARC_LOGOUT, new AndroidARCFunLogout());
		return functionMap;

	}

}
