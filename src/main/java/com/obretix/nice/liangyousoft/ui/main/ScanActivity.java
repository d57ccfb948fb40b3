package com.obretix.nice.liangyousoft.ui.main;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The camera scanner the screens start through IntentIntegrator.setCaptureActivity. */
public class ScanActivity extends CaptureActivity {
}
