/*
 * Supplies the AIR runtime with one native context: the first createContext call builds it, and
 * every later call returns that same instance whatever extId is given.
 */
package air.com.ifree.arc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AndroidExtensionARC implements FREExtension {

	private FREContext context;
	
	@Override
	public FREContext createContext(String extId) {
        if (this.context == null) {
            this.context = new AndroidContextARC();           
        }
        return this.context;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

}
