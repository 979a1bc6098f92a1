/*
 * Shows the allprogramme layout and nothing else; it holds no data or handlers.
 */
package www.shenkan.tv;

import android.app.Activity;
import android.os.Bundle;

public class Page extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allprogramme);
    }
}
