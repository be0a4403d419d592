/*
 * Bottom-sheet dialog that lists permission rows through a PermissionAdapter and gates a
 * connection button on them. The adapter reports back through NotifyEnableAllPermissions. That
 * call either runs the start action at once or enables the button, which then runs the action and
 * closes the sheet. The setters and notifyDataSetChanged pass data straight to the adapter, so
 * they can be used before the view exists.
 */
package com.elrilin.sharex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.elrilin.sharex.R;
import com.elrilin.sharex.base.BaseActivity;
import com.elrilin.sharex.base.ICallbackAction;
import com.elrilin.sharex.ui.permission.IEnablePermissionAction;
import com.elrilin.sharex.ui.permission.PermissionAdapter;
import com.elrilin.sharex.ui.permission.PermissionType;
import com.elrilin.sharex.util.Config;
import com.elrilin.sharex.util.EnumUtil;

import java.util.ArrayList;

public class PermissionBottomSheetFragment extends BottomSheetDialogFragment implements IEnablePermissionAction {
    private BaseActivity _activity;
    private RelativeLayout bottom_sheet;
    private RecyclerView rcvPermissions;
    private Button btnConnection;
    private BottomSheetBehavior sheetBehavior;
    private PermissionAdapter adapter;
    /**
     * Invoked with the chosen system action once permissions allow starting; its return value is
     * ignored.
     */
    private ICallbackAction<Void, EnumUtil.SystemAction> _startAction;

    public PermissionBottomSheetFragment(BaseActivity activity,
                                         ICallbackAction<Void, EnumUtil.SystemAction> invoker) {
        this._activity = activity;
        this._startAction = invoker;
        // The adapter and its callback exist from construction, before onCreateView, so adapter
        // updates made earlier are kept.
        adapter = new PermissionAdapter(activity);
        adapter.setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.permission_panel, container, false);
        bottom_sheet = v.findViewById(R.id.bottom_sheet);
        rcvPermissions = v.findViewById(R.id.rcvPermissions);
        btnConnection = v.findViewById(R.id.btnConnection);

        // The behavior is taken from the inner bottom_sheet layout, which the button handler later
        // collapses.
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);

        // The permission list is kept at least a third of Config.MAX_HEIGHT tall.
        rcvPermissions.setMinimumHeight(Config.MAX_HEIGHT / 3);
        rcvPermissions.setHasFixedSize(true);
        rcvPermissions.setLayoutManager(new LinearLayoutManager(_activity.getApplicationContext()));
        rcvPermissions.setAdapter(adapter);
        return v;
    }

    @Override
    public void NotifyEnableAllPermissions(EnumUtil.SystemAction action, Boolean isEnablePermissions) {
        if (isEnablePermissions == null) {
            _startAction.execute(action);
        } else {
            btnConnection.setEnabled(isEnablePermissions);
            // The listener is replaced on each call and set even when the button is disabled. A
            // click collapses the sheet, starts the action, then dismisses.
            btnConnection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    _startAction.execute(action);
                    dismiss();
                }
            });
        }
    }

    @Override
    public void dismissPermissionSheet() {
        dismiss();
    }

    public void setEnable(PermissionType type, Boolean isEnable) {
        adapter.setEnable(type, isEnable);
    }

    public void setAction(EnumUtil.SystemAction systemAction) {
        adapter.setAction(systemAction);
    }

    /**
     * Returns whatever the adapter reports for the new permission list.
     */
    public boolean notifyDataSetChanged(ArrayList<PermissionType> origin) {
        return adapter.notifyDataSetChanged(origin);
    }
}
