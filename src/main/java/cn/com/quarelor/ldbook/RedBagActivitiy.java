/*
 * A bare activity that only calls the superclass onCreate; it sets no layout and keeps no state.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.os.Bundle;

public class RedBagActivitiy extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
