/*
 * Screen that shows the privacy string as its only content, set after super.onCreate.
 */
package com.pelvevel.doghostsexist.ui;

import android.os.Bundle;

import com.pelvevel.doghostsexist.R;

public class PrivacyPolicy extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(R.string.privacy_text);
    }
}
