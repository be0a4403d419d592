/*
 * Fills DiscoveryActivity's bound view fields by looking up each id under a root view and casting
 * it, then clears them all on unbind.
 */
package com.elrilin.sharex.ui.discovery;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrilin.sharex.R;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class DiscoveryActivity_ViewBinding implements Unbinder {
  private DiscoveryActivity target;

  public DiscoveryActivity_ViewBinding(DiscoveryActivity target) {
    // Without an explicit root, the activity window's decor view is searched, so the activity's
    // layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public DiscoveryActivity_ViewBinding(DiscoveryActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, naming the field from
    // the quoted text in the message.
    target.scannerArea = Utils.findRequiredViewAsType(source, R.id.scanner_area, "field 'scannerArea'", RelativeLayout.class);
    target.discoveryView = Utils.findRequiredViewAsType(source, R.id.dv_DiscoveryDevice, "field 'discoveryView'", DiscoveryView.class);
    target.accessPointView = Utils.findRequiredViewAsType(source, R.id.ap_AccessPointView, "field 'accessPointView'", AccessPointView.class);
    target.pulsator = Utils.findRequiredViewAsType(source, R.id.pulsator, "field 'pulsator'", PulsatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.btnConnectIOS = Utils.findRequiredViewAsType(source, R.id.btnConnectIOS, "field 'btnConnectIOS'", Button.class);
  }

  @Override
  public void unbind() {
    DiscoveryActivity target = this.target;
    // unbind works once: target is cleared first, so a second call throws instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scannerArea = null;
    target.discoveryView = null;
    target.accessPointView = null;
    target.pulsator = null;
    target.toolbar = null;
    target.btnConnectIOS = null;
  }
}
